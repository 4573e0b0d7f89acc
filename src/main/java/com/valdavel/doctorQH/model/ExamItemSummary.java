/*
 * Wraps one summary text as a list row for CHECK or TEST reports, and parse returns null for other
 * kinds. getView inflates the summary layout and puts the text into its text_1 view.
 */
package com.valdavel.doctorQH.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

public class ExamItemSummary implements BaseExamItem{
	public int item_type;
	public String summary;//综述

	private ExamItemSummary(int type,String summary){
		this.item_type = type;
		this.summary = summary;
	}

	public static BaseExamItem parse(int type,String summary){

		switch (type){
			case ExamItem.CHECK:
			case ExamItem.TEST:
				return new ExamItemSummary(type, summary);
			default:
				return null;
		}
	}

	@Override
	public int getType() {
		// The 0x28 prefix separates summary rows from title, header and subtitle codes while kind
		// values stay below 8.
		return 0x28 | item_type;
	}

	@Override
	public View getView(Context context,LayoutInflater inflater) {
		inflater = inflater == null ? LayoutInflater.from(context) : inflater;
		// text_1 receives the summary. A null summary becomes empty text, unlike the header rows,
		// which show "null".
		View view = inflater.inflate(R.layout.activity_exam_item_summary,null);

		((TextView)view.findViewById(R.id.text_1)).setText(getString(summary,""));
		return view;
	}

	private String getString(String[] strings,int index,String defaultString){
		if (strings == null || strings.length == 0 || index < 0 || strings.length <= index) return defaultString;
		return getString(strings[index],defaultString);
	}

	private String getString(String string,String defaultString){
		// Returns the given fallback only for null. An empty string passes through unchanged.
		return string == null ? defaultString : string;
	}
}
