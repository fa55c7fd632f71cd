package com.cymeza.in.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout that shows every row of its adapter, for short lists inside a scrolling
 * page. Rows are bound again whenever the adapter's data changes.
 */
public class RALinearView extends LinearLayout {

	private Adapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindRows();
		}

		@Override
		public void onInvalidated() {
			bindRows();
		}
	};

	public RALinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			bindRows();
		}
	}

	/** Rebinds each row into its old view, adds the new rows and drops the surplus. */
	private void bindRows() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			if (i < getChildCount()) {
				View old = getChildAt(i);
				View row = adapter.getView(i, old, this);
				if (row != old) {
					removeViewAt(i);
					addView(row, i);
				}
			} else {
				addView(adapter.getView(i, null, this));
			}
		}
		if (getChildCount() > count) {
			removeViews(count, getChildCount() - count);
		}
	}
}
