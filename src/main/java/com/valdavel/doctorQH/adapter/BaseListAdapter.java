/*
 * Holds the context, an inflater and the row list shared by list adapters, and answers count, item
 * and id from that list, so subclasses only build the views.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类, 子类只需实现 getView
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<?> data;

	public BaseListAdapter(Context context, List<?> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List<?> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so getCount returns 0.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable when the list changes.
		return position;
	}
}
