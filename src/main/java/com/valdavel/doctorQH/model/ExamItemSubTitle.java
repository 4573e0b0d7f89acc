/*
 * Supplies the subtitle row of an exam report list and also holds the Exam record. parse accepts
 * only CHECK, TEST or TOTAL and returns null otherwise. getView inflates a fixed layout for each
 * kind. Only the TOTAL layout gets text at run time: a salutation built from the exam's user_name
 * and getAppellation(), followed on a new line by a sentence introducing the results.
 */
package com.valdavel.doctorQH.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

public class ExamItemSubTitle implements BaseExamItem{
	public int item_type;
	public Exam exam;
	public String[] contents;//内容

	private ExamItemSubTitle(int type,Exam exam,String ... contents){
		this.item_type = type;
		this.exam = exam;
		this.contents = contents;
	}

	public static BaseExamItem parse(int type,Exam exam,String... contents){

		switch (type){
			case ExamItem.CHECK:
			case ExamItem.TEST:
			case ExamItem.TOTAL:
				return new ExamItemSubTitle(type,exam,contents);
			default:
				return null;
		}
	}

	@Override
	public int getType() {
		// The 0x18 prefix keeps subtitle codes apart from header codes (0x10) as long as kind
		// values stay below 8.
		return 0x18 | item_type;
	}

	@Override
	public View getView(Context context,LayoutInflater inflater) {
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
		// CHECK and TEST rows show only their layout's static content. The stored contents are not
		// read.
		return inflater.inflate(R.layout.activity_exam_item_sub_title_check,null);
	}

	private View getTestView(Context context,LayoutInflater inflater){
		inflater = inflater == null ? LayoutInflater.from(context) : inflater;
		return inflater.inflate(R.layout.activity_exam_item_sub_title_test,null);
	}

	private View getTotalView(Context context,LayoutInflater inflater){
		inflater = inflater == null ? LayoutInflater.from(context) : inflater;
		View view = inflater.inflate(R.layout.activity_exam_item_sub_title_total,null);

		// title_2 must exist in the TOTAL layout, or this lookup returns null and setText throws.
		TextView tv = (TextView)view.findViewById(R.id.title_2);
		// A null exam shows "null" for the name and adds no appellation. A null user_name alone
		// also shows "null". The "\n" puts the introductory sentence on its own line.
		tv.setText(new StringBuffer().append("尊敬的").append(exam == null || exam.user_name == null ? "null" : exam.user_name).append(exam == null ? "" : exam.getAppellation()).append("\n")
				.append("     您好！您在我院的本次体检结果如下：").toString());

		return view;
	}

	private String getString(String[] strings,int index){
		if (strings == null || strings.length == 0 || index < 0 || strings.length <= index) return "null";
		return strings[index] == null ? "null" : strings[index];
	}
}
