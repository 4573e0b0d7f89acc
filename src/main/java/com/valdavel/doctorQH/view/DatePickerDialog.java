/*
 * An AlertDialog that wraps a DatePicker with confirm and cancel buttons; confirm hands the
 * picker's year, month and day to the listener. The three public constructors all lead to the
 * private one, and they differ only in whether the day column shows. Month-only mode seeds the day
 * with 1. The month is passed through exactly as given, with no offset added.
 */
package com.valdavel.doctorQH.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valdavel.doctorQH.lib.DatePicker;

/**
 * 日期选择对话框(年月日, 或只选年月)
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker datePicker;
	private final OnDateSetListener listener;

	public DatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		// Theme 0 uses the context's default dialog theme, and a null title leaves the dialog
		// without one.
		this(context, 0, null, listener, year, monthOfYear, dayOfMonth, true);
	}

	public DatePickerDialog(Context context, int theme, String title, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		this(context, theme, title, listener, year, monthOfYear, dayOfMonth, true);
	}

	/** 只选年月 */
	public DatePickerDialog(Context context, int theme, String title, OnDateSetListener listener, int year, int monthOfYear) {
		this(context, theme, title, listener, year, monthOfYear, 1, false);
	}

	private DatePickerDialog(Context context, int theme, String title, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth, boolean showDay) {
		super(context, theme);
		this.listener = listener;
		datePicker = new DatePicker(getContext());
		// Only the spinner fields show, not the calendar view.
		datePicker.setCalendarViewShown(false);
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		datePicker.setDayVisible(showDay);
		setView(datePicker);
		if (title != null) {
			setTitle(title);
		}
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel, or a null listener, does nothing beyond the dialog's own dismissal; focus is
		// cleared before the picker's values are read.
		if (which == BUTTON_POSITIVE && listener != null) {
			datePicker.clearFocus();
			listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		}
	}
}
