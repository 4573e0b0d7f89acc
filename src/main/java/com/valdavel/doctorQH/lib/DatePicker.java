/*
 * Extends the platform date picker with a switch that hides or shows the day field.
 */
package com.valdavel.doctorQH.lib;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

/**
 * 日期控件, 可以隐藏"日"只选年月
 */
public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context) {
		super(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDayVisible(boolean visible) {
		// Looks up the framework's "day" view id; in layouts without that view the lookup yields
		// null and nothing happens. GONE also removes the space the field took.
		View day = findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
