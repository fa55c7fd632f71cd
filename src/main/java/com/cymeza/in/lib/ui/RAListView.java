/*
 * A ListView preset to a bare, transparent look, with helpers that add a divider and empty,
 * fixed-height spacer rows as header and footer. init runs from both constructors. It keeps the
 * context that setHeader and setFootter later use to build spacers and convert dip heights to
 * pixels.
 */
package com.cymeza.in.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cymeza.in.lib.R;
import com.cymeza.in.lib.util.AndroidUtil;

public class RAListView extends ListView {
	private Context context;
	
	public RAListView(Context context) {
        super(context, null);
        init(context);
	}
	
	public RAListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	/**
	 * setDividerHeight takes pixels, so dipH is applied here as a pixel count. setHeader and
	 * setFootter convert their heights from dip.
	 */
	public void setDivider(int dipH){
		Drawable drawable1 = getResources().getDrawable(R.drawable.ra_list_divider_line);
	    setDivider(drawable1);
		setDividerHeight(dipH);
	}
	
	public void setHeader(int dipH){
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AndroidUtil.dipToPixels(context, dipH));
		View view = new View(context);
		view.setLayoutParams(params);
		// Passing false for isSelectable keeps the spacer from being selected. Each header still
		// shifts the positions reported to item click listeners by one.
		addHeaderView(view, null ,false);
	}
	
	public void setFootter(int dipH){
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AndroidUtil.dipToPixels(context, dipH));
		View view = new View(context);
		view.setLayoutParams(params);
		addFooterView(view, null ,false);
	}
	
	/**
	 * Returns new match-parent params on each call, for callers that place the list in a
	 * FrameLayout.
	 */
	public FrameLayout.LayoutParams getParams(){
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}
	
	private void init(Context context){
		this.context = context;
		// A transparent cache color hint keeps rows from being drawn over a solid color while scrolling,
		// to match the transparent background.
		setCacheColorHint(Color.TRANSPARENT);
		setFastScrollEnabled(false);
		setFadingEdgeLength(0);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(false);
		setScrollbarFadingEnabled(false);
		setBackgroundColor(Color.TRANSPARENT);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
}
