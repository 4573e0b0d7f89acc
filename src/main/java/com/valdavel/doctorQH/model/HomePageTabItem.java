/*
 * Describes one home-page tab: the id of its view, its label, and up to four drawables indexed by
 * the LEFT, TOP, RIGHT and BOTTOM constants. The getters replace a null label with an empty string
 * and a null drawable array with four nulls.
 */
package com.valdavel.doctorQH.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomePageTabItem{

	private int viewId = -1;
	private Drawable[] drawables = null;
	private String text;

	public static final int LEFT = 0;
	public static final int TOP = 1;
	public static final int RIGHT = 2;
	public static final int BOTTOM = 3;

	/**
	 * SOURCE retention makes this a lint-time check only. Nothing validates position at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef(value = {LEFT,TOP,RIGHT,BOTTOM})
	public @interface Positions{}

	public HomePageTabItem(@IdRes int id, Drawable[] ds, String text) {
		this.viewId = id;
		this.drawables = ds;
		this.text = text;
	}

	public int getViewId() {
		return viewId;
	}

	public Drawable[] getDrawables() {
		// The substitute array is new on each call and is not stored, so writing into it has no
		// effect. Use setDrawable to change one slot.
		return drawables == null ? new Drawable[]{null,null,null,null} : drawables;
	}

	public String getText() {
		return text == null ? "" : text;
	}

	public void setViewId(@IdRes int viewId) {
		this.viewId = viewId;
	}

	public void setDrawables(Drawable[] ds) {
		this.drawables = ds;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDrawable(Drawable d,@Positions int position) {
		// Allocates four slots only when none exist. An array shorter than four passed to
		// setDrawables can still make the index below throw.
		if (drawables == null) drawables = new Drawable[]{null, null, null, null};
		drawables[position] = d;
	}
}
