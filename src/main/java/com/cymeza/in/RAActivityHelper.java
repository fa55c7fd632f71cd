package com.cymeza.in;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymeza.in.lib.ui.RASlideLayout;

/**
 * Hosts an RASlideLayout in an activity: the content view set through setContentView goes above,
 * the menu view behind. onPostCreate moves them into the slide layout.
 */
public class RAActivityHelper {

	private static final String KEY_MENU_SHOWING = "RAActivityHelper.menuShowing";

	private Activity activity;
	private RASlideLayout slideLayout;
	private View viewAbove;
	private View viewBehind;
	private boolean slidingActionBarEnabled = true;

	public RAActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		slideLayout = (RASlideLayout) LayoutInflater.from(activity).inflate(R.layout.ra_main_slide_layout, null);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		View content;
		ViewGroup parent;
		if (slidingActionBarEnabled) {
			// The action bar slides too: the decor view's only child goes above the menu.
			parent = (ViewGroup) activity.getWindow().getDecorView();
			content = parent.getChildAt(0);
			content.setBackgroundResource(background);
		} else {
			content = viewAbove;
			parent = (ViewGroup) content.getParent();
			if (content.getBackground() == null) {
				content.setBackgroundResource(background);
			}
		}
		ViewGroup.LayoutParams params = content.getLayoutParams();
		parent.removeView(content);
		parent.addView(slideLayout, params);
		slideLayout.setContent(content);

		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_SHOWING)) {
			slideLayout.showMenu();
		}
	}

	/** Takes effect in onPostCreate, so call it before then. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		this.slidingActionBarEnabled = slidingActionBarEnabled;
	}

	public View findViewById(int id) {
		return viewBehind == null ? null : viewBehind.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_MENU_SHOWING, slideLayout.isMenuShowing());
	}

	public void registerContentView(View v, ViewGroup.LayoutParams params) {
		viewAbove = v;
	}

	public void setMenuView(View v, ViewGroup.LayoutParams params) {
		viewBehind = v;
		v.setLayoutParams(params);
		slideLayout.setMenu(v);
	}

	public RASlideLayout getSlidingMenu() {
		return slideLayout;
	}

	public void toggle() {
		slideLayout.toggle();
	}

	public void showContent() {
		slideLayout.showContent();
	}

	public void showMenu() {
		slideLayout.showMenu();
	}

	/** There is one menu, on the left, so this shows it. */
	public void showSecondaryMenu() {
		slideLayout.showMenu();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slideLayout.isMenuShowing()) {
			showContent();
			return true;
		}
		return false;
	}
}
