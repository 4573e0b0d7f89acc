/*
 * Adds pull-to-refresh and pull-to-load-more around the first child view. dispatchTouchEvent
 * measures each gesture from press to release. When the drag is long enough and the content cannot
 * scroll further that way, it calls beginRefreshing or beginLoadingMore. These set the
 * refreshing/loadingMore flags, which keep the two operations exclusive, then show the header or
 * footer and notify the delegate. The caller must end each operation with endRefreshing or
 * endLoadingMore before another one can start.
 */
package com.valdavel.doctorQH.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新, 上拉加载更多: 内容(第一个子view)在顶部时下拉松开开始刷新, 在底部时上拉松开加载更多.
 * 结束时调用 endRefreshing / endLoadingMore.
 */
public class BGARefreshLayout extends LinearLayout {

	public interface BGARefreshLayoutDelegate {
		void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

		/** @return 是否开始加载更多 */
		boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
	}

	private BGARefreshLayoutDelegate delegate;
	private View contentView;
	private View headerView;
	private View footerView;
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * -1 means no gesture is being tracked; it is reset after every release or cancel.
	 */
	private float downY = -1;
	private final int threshold;

	public BGARefreshLayout(Context context) {
		this(context, null);
	}

	public BGARefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 48dp converted to pixels, e.g. 144 px at density 3.
		threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public void setDelegate(BGARefreshLayoutDelegate delegate) {
		this.delegate = delegate;
	}

	public void setRefreshViewHolder(BGANormalRefreshViewHolder holder) {
		// The content is taken as child 0 before the header is inserted at index 0, so this must
		// run after the children are added; each call inserts another header.
		if (contentView == null && getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		headerView = holder.getRefreshHeaderView();
		headerView.setVisibility(GONE);
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (holder.isLoadingMoreEnabled()) {
			footerView = holder.getLoadMoreFooterView();
			footerView.setVisibility(GONE);
			addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Only watches touches and always passes them on, so the content still scrolls normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0) {
					float dy = ev.getY() - downY;
					// A positive dy means the finger moved down; with a threshold of 144, a 200 px
					// downward drag on content already at its top starts a refresh.
					if (dy > threshold && !canScroll(-1)) {
						beginRefreshing();
					} else if (dy < -threshold && !canScroll(1)) {
						beginLoadingMore();
					}
				}
				downY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean canScroll(int direction) {
		return contentView != null && contentView.canScrollVertically(direction);
	}

	public void beginRefreshing() {
		if (refreshing || loadingMore) {
			return;
		}
		refreshing = true;
		if (headerView != null) {
			headerView.setVisibility(VISIBLE);
		}
		if (delegate != null) {
			delegate.onBGARefreshLayoutBeginRefreshing(this);
		}
	}

	public void beginLoadingMore() {
		if (refreshing || loadingMore || footerView == null || delegate == null) {
			return;
		}
		if (delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
			loadingMore = true;
			footerView.setVisibility(VISIBLE);
		}
	}

	public void endRefreshing() {
		refreshing = false;
		if (headerView != null) {
			headerView.setVisibility(GONE);
		}
	}

	public void endLoadingMore() {
		loadingMore = false;
		if (footerView != null) {
			footerView.setVisibility(GONE);
		}
	}
}
