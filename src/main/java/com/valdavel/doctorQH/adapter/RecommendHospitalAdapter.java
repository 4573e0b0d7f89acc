/*
 * Fills a ListView of recommended hospitals from HomePageNewFragment.Hospital entries. setList
 * swaps in a new list and refreshes the view, and getList returns that same list. getView reuses
 * row views through a tag holder, sets the name, address and level, and loads the logo with Ion
 * when a URL is present, falling back to the default image otherwise.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.fragment.HomePageNewFragment;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class RecommendHospitalAdapter extends BaseAdapter {

	private ArrayList<HomePageNewFragment.Hospital> dataList;
	private Context mContext;

	public RecommendHospitalAdapter(Context mContext,
			ArrayList<HomePageNewFragment.Hospital> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}
	/**
	 * Stores the given list and calls notifyDataSetChanged so the ListView redraws with it.
	 */
	public void setList(ArrayList<HomePageNewFragment.Hospital> dataList){
        this.dataList=dataList;
		notifyDataSetChanged();
	}
	/**
	 * Returns the adapter's own list reference, so changes made through it show only after the
	 * next notify.
	 */
	public ArrayList<HomePageNewFragment.Hospital> getList() {
		return this.dataList;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The new holder is used only when a row is inflated; recycled rows reuse the holder kept
		// in their tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_recommend_hospital, null);
			viewHolder.r_hospitalName = (TextView) convertView
					.findViewById(R.id.r_hospitalName);
			viewHolder.r_imageView = (ImageView) convertView
					.findViewById(R.id.r_imageView);
			viewHolder.r_address = (TextView) convertView
					.findViewById(R.id.r_address);
			viewHolder.r_level = (TextView) convertView
					.findViewById(R.id.r_level);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HomePageNewFragment.Hospital item = dataList.get(position);
        // A null entry skips binding, leaving the row's views as they were.
        if(item != null){
            viewHolder.r_hospitalName.setText(item.hos_name);
            viewHolder.r_address.setText(item.address);
            String url = item.logo_url;
            // Null and empty URLs both go to the default image; otherwise Ion loads the logo with
            // a 12-second timeout and shows the default image while loading and on failure.
            if(!TextUtils.isEmpty(url)){
                Ion.with(mContext)
                        .load(url).setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                        .setHeader("Accept","application/json")
                        .setTimeout(1000 * 12)
                        .withBitmap()
                        .placeholder(R.drawable.default_hospital)
                        .error(R.drawable.default_hospital)
                        .intoImageView(viewHolder.r_imageView);
            }else{
                // Set explicitly so that a recycled row does not keep the previous hospital's
                // logo.
                viewHolder.r_imageView.setImageResource(R.drawable.default_hospital);
            }
            viewHolder.r_level.setText(item.hos_level);
            viewHolder.r_address.setText(item.hos_addr);
        }
		return convertView;
	}

	class ViewHolder {
		TextView r_hospitalName;
		ImageView r_imageView;
		TextView r_address;
		TextView r_level;
	}
}
