/*
 * Builds the header row of an exam report list for one of three report kinds. parse is the only
 * way to create one: it accepts CHECK, TEST or TOTAL, returns null for any other kind, and keeps
 * the kind and the raw strings. getView picks a layout by the stored kind, inflates it and fills
 * its text views from contents. getString turns gaps into the literal text "null". getType folds
 * the kind into the 0x10 prefix so a list can tell header rows apart from the other row classes.
 */
package com.valdavel.doctorQH.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

public class ExamItemHead implements BaseExamItem{
	public int item_type;
	public String[] contents;//内容

	private ExamItemHead(int type,String ... contents){
		this.item_type = type;
		this.contents = contents;
	}

	public static BaseExamItem parse(int type,String ... contents){

		switch (type){
			case ExamItem.CHECK:
			case ExamItem.TEST:
			case ExamItem.TOTAL:
				return new ExamItemHead(type,contents);
			default:
				return null;
		}
	}

	@Override
	public int getType() {
		// The kind is ORed into bit 0x10. Kind values must stay below 8, or this code could
		// collide with the 8, 0x18 and 0x28 prefixes the other row classes use.
		return 0x10 | item_type;
	}

	@Override
	public View getView(Context context,LayoutInflater inflater) {
		// Stays null if the public item_type field is later set to a kind that parse would have
		// rejected.
		View view = null;
		switch (item_type){
			case ExamItem.CHECK:
				view = getCheckView(context,inflater);break;
			case ExamItem.TEST:
				view = getTestView(context,inflater);break;
			case ExamItem.TOTAL:
				view = getTotalView(context,inflater);break;
		}
		return view;
	}

	private View getCheckView(Context context, LayoutInflater inflater) {
		inflater = inflater == null ? LayoutInflater.from(context) : inflater;
		// With no parent passed, the layout's root is returned unattached, and the caller places
		// it.
		View view = inflater.inflate(R.layout.activity_exam_item_head_check,null);
		if (contents != null && contents.length > 0){
			((TextView)view.findViewById(R.id.text_1)).setText(getString(contents,0));
		}
		return view;
	}

	private View getTestView(Context context,LayoutInflater inflater){
		inflater = inflater == null ? LayoutInflater.from(context) : inflater;
		View view = inflater.inflate(R.layout.activity_exam_item_head_test,null);
		// Only non-emptiness is checked. A one-element array fills text_1, and text_2 and text_3
		// show "null" through getString's bounds check.
		if (contents != null && contents.length > 0){
			((TextView)view.findViewById(R.id.text_1)).setText(getString(contents,0));
			((TextView)view.findViewById(R.id.text_2)).setText(getString(contents,1));
			((TextView)view.findViewById(R.id.text_3)).setText(getString(contents,2));
		}
		return view;
	}

	private View getTotalView(Context context,LayoutInflater inflater){
		inflater = inflater == null ? LayoutInflater.from(context) : inflater;
		View view = inflater.inflate(R.layout.activity_exam_item_head_total,null);

		if (contents != null && contents.length > 0){
			((TextView)view.findViewById(R.id.text_1)).setText(getString(contents,0));
		}

		return view;
	}

	private String getString(String[] strings,int index){
		// A missing array, an out-of-range index or a null entry all yield the four-letter text
		// "null", so setText never receives null.
		if (strings == null || strings.length == 0 || index < 0 || strings.length <= index) return "null";
		return strings[index] == null ? "null" : strings[index];
	}
}
