/*
 * Declares what a sliding-menu host offers: showing, hiding or toggling the menu, enabling a
 * sliding action bar, setting the menu view and reaching the slide layout.
 */
package com.cymeza.in.lib.ui;

import android.view.View;
import android.view.ViewGroup;

public interface RAISlideLayout {

	void showMenu();
	
	void showContent();
	
	void toggle();

	void setSlidingActionBarEnabled(boolean b);
	
	RASlideLayout getSlideLayoutMenu();
	
	void setMenuView(View v);
	
	void setMenuView(View v, ViewGroup.LayoutParams params);
	
	void setMenuView(int layoutResId);

}
