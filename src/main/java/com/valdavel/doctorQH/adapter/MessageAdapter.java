/*
 * Fills a ListView with message rows from HomePageNewFragment.ReMessage entries. setList swaps in
 * a new list and refreshes the view. getView reuses row views through a tag holder, then sets the
 * title, summary, image, optional type label and time. The image is loaded with Ion when a URL is
 * present and falls back to the default picture otherwise.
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

public class MessageAdapter extends BaseAdapter {

	private ArrayList<HomePageNewFragment.ReMessage> dataList;
	private Context mContext;

	public MessageAdapter(Context mContext, ArrayList<HomePageNewFragment.ReMessage> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}
	/**
	 * Replaces the list reference and notifies at once, so callers need no separate refresh.
	 */
	public void setList(ArrayList<HomePageNewFragment.ReMessage> dataList){
        this.dataList=dataList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Throws if the list is null.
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
		// A new holder is filled only for a new row; a recycled row gets its holder back from the
		// tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_message_item, null);
			viewHolder.m_messageName = (TextView) convertView
					.findViewById(R.id.m_messageName);
			viewHolder.m_imageView = (ImageView) convertView
					.findViewById(R.id.m_imageView);
			viewHolder.m_messageZy = (TextView) convertView
					.findViewById(R.id.m_messageZy);
			viewHolder.m_type = (TextView) convertView
					.findViewById(R.id.m_type);
			viewHolder.m_time = (TextView) convertView
					.findViewById(R.id.m_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HomePageNewFragment.ReMessage item = dataList.get(position);
        // A null entry skips all binding, so the row's views keep whatever they last showed.
        if(item != null){
            viewHolder.m_messageName.setText(item.bt);
            viewHolder.m_messageZy.setText(item.zy);
            String url = item.pic;
            // TextUtils.isEmpty treats null and "" alike, so both use the default image set in the
            // else branch.
            if(!TextUtils.isEmpty(url)){
                // Waits at most 12 seconds and shows the default image while loading and on
                // failure.
                Ion.with(mContext).load(url)
                        .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                        .setHeader("Accept","application/json")
                        .setTimeout(1000 * 12)
                        .withBitmap()
                        .placeholder(R.drawable.default_hospital)
                        .error(R.drawable.default_hospital)
                        .intoImageView(viewHolder.m_imageView);
            }
            else {
                // Set directly so that a recycled row does not keep the previous message's
                // picture.
                viewHolder.m_imageView.setImageResource(R.drawable.default_hospital);

            }
            String type = item.articleType;
            // GONE removes the label's space from the layout. The else branch must set VISIBLE
            // again because a recycled row may still be hidden from an earlier item.
            if(TextUtils.isEmpty(type)){
                viewHolder.m_type.setVisibility(View.GONE);
            }else{
                viewHolder.m_type.setVisibility(View.VISIBLE);
                viewHolder.m_type.setText(type);
            }
            viewHolder.m_time.setText(item.fbsj);
        }

		return convertView;
	}

	class ViewHolder {
		TextView m_messageName;
		ImageView m_imageView;
		TextView m_messageZy;
		TextView m_type;
		TextView m_time;
	}
}
