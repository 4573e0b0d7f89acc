/*
 * Binds department items to rows of activity_choose_department_list_item, showing each dept_name
 * in the name view.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.fragment.ChooseDepartMentFragment;

import java.util.List;

/**
 * 选择科室界面的适配器
 *
 */
public class ChooseDepartmentAdapter extends BaseListAdapter {

	public ChooseDepartmentAdapter(Context context, List<ChooseDepartMentFragment.DepartMent> data) {
		super(context, data);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.activity_choose_department_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(viewHolder);
		}
		// The tag is set whenever a row is inflated here, so a recycled view's holder can be read
		// back the same way.
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		ChooseDepartMentFragment.DepartMent item = (ChooseDepartMentFragment.DepartMent) this.getItem(position);
		
		if (viewHolder.nameView != null) {
			// A null name shows the literal text "null" instead of keeping a recycled row's text.
			viewHolder.nameView.setText(item.dept_name == null ? "null" : item.dept_name);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView nameView;
		TextView addressView;
	}
	
}
