/*
 * Builds plain centred text views for the pull-to-refresh header and the load-more footer on first
 * request, then reuses them.
 */
package com.valdavel.doctorQH.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下拉刷新的头部和上拉加载更多的底部(文字)
 */
public class BGANormalRefreshViewHolder {

	private final Context context;
	private final boolean isLoadingMoreEnabled;
	private final String refreshingText = "正在刷新...";
	private String loadingMoreText = "加载中...";
	private TextView refreshHeaderView;
	private TextView loadMoreFooterView;

	public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
		this.context = context;
		this.isLoadingMoreEnabled = isLoadingMoreEnabled;
	}

	public boolean isLoadingMoreEnabled() {
		return isLoadingMoreEnabled;
	}

	/**
	 * The text is copied when the footer is first built, so a change made after
	 * getLoadMoreFooterView has been called does not reach it.
	 */
	public void setLoadingMoreText(String text) {
		loadingMoreText = text;
	}

	public TextView getRefreshHeaderView() {
		if (refreshHeaderView == null) {
			refreshHeaderView = createTextView(refreshingText);
		}
		return refreshHeaderView;
	}

	public TextView getLoadMoreFooterView() {
		if (loadMoreFooterView == null) {
			loadMoreFooterView = createTextView(loadingMoreText);
		}
		return loadMoreFooterView;
	}

	private TextView createTextView(String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		// Converts 12dp to pixels and truncates: density 2.0 gives 24 and density 1.5 gives 18.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		return view;
	}
}
