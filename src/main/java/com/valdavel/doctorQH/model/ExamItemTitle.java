/*
 * Turns a section title into a one-TextView list row for CHECK or TEST reports. parse rejects
 * every other kind with null.
 */
package com.valdavel.doctorQH.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

public class ExamItemTitle implements BaseExamItem{
	public int item_type;
	public String title;//标题

	private ExamItemTitle(int type,String title){
		this.item_type = type;
		this.title = title;
	}

	public static BaseExamItem parse(int type,String title){

		switch (type){
			case ExamItem.CHECK:
			case ExamItem.TEST:
				return new ExamItemTitle(type,title);
			default:
				return null;
		}
	}

	@Override
	public int getType() {
		// The bare 8 prefix has no 0x10 bit, so title codes stay distinct from the other row
		// classes for kind values below 8.
		return 8 | item_type;
	}

	@Override
	public View getView(Context context,LayoutInflater inflater) {
		inflater = inflater == null ? LayoutInflater.from(context) : inflater;
		// The cast requires the layout's root element to be a TextView itself.
		TextView view = (TextView) inflater.inflate(R.layout.activity_exam_item_title,null);
		// Any kind other than CHECK or TEST keeps whatever text the layout defines.
		switch (item_type){
			case ExamItem.CHECK:
				view.setText(title);break;
			case ExamItem.TEST:
				view.setText(title);break;
		}
		return view;
	}
}
