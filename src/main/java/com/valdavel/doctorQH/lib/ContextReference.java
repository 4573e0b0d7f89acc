/*
 * Holds a Context only weakly, so async work does not keep it alive, and reports before or after
 * that work whether it is still usable.
 */
package com.valdavel.doctorQH.lib;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 包装context, 异步任务前后检查它是否还在
 */
public class ContextReference {

	private final WeakReference<Context> reference;

	private ContextReference(Context context) {
		reference = new WeakReference<>(context);
	}

	public static ContextReference fromContext(Context context) {
		return new ContextReference(context);
	}

	public Context get() {
		return reference.get();
	}

	/**
	 * @return null while the context lives, else why it is gone
	 */
	public String isAlive() {
		Context context = reference.get();
		if (context == null) {
			return "context released";
		}
		// A non-Activity context counts as alive until it is collected; an Activity also counts as
		// gone once it is finishing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return "activity finishing";
		}
		return null;
	}
}
