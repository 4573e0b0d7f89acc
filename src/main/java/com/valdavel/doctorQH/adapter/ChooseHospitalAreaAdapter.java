/*
 * Binds hospital Branch items to list rows, showing the area name and, when one is present, the
 * address beneath it.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.Branch;

import java.util.List;

public class ChooseHospitalAreaAdapter extends BaseListAdapter {

	public ChooseHospitalAreaAdapter(Context context, List<Branch> data) {
		super(context, data);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.activity_choose_area_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(viewHolder);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// The item is cast to Branch, so the list must hold only Branch objects.
		Branch item = (Branch) this.getItem(position);
		
		if (viewHolder.nameView != null) {
			viewHolder.nameView.setText(item.area == null ? "null" : item.area);
		}
		if (viewHolder.addressView != null) {
			String addressStr = item.address;
			// An empty or null address clears the view and hides it with GONE so the row
			// collapses; the VISIBLE branch restores it when a recycled hidden row gets an
			// address.
			if (TextUtils.isEmpty(addressStr)) {
				viewHolder.addressView.setText("");
				viewHolder.addressView.setVisibility(View.GONE);
			} else {
				viewHolder.addressView.setText(item.address);
				viewHolder.addressView.setVisibility(View.VISIBLE);
			}
				
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView nameView;
		TextView addressView;
	}
	
}
