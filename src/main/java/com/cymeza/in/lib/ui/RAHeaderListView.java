package com.cymeza.in.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a pinned section header over its top. The adapter says per first visible
 * row whether the header is gone, shown, or pushed up by the row below it.
 */
public class RAHeaderListView extends ListView {

	public interface RAHeaderAdapter {
		/** 0: no header, 1: header at the top, 2: header pushed up by the next header. */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;

	private RAHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public RAHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof RAHeaderAdapter ? (RAHeaderAdapter) adapter : null;
	}

	/** The adapter that was set, without the wrapper that header and footer views add. */
	@Override
	public ListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places the pinned header for the first visible position. */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = 255;
			// The next header pushes this one up as the first row's bottom passes under it.
			if (firstView != null && firstView.getBottom() < mHeaderViewHeight) {
				y = firstView.getBottom() - mHeaderViewHeight;
				alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
