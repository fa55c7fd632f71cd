/*
 * Gives each fragment a custom action-bar header in place of the standard title, home and logo.
 * Subclasses call onCreateView(title, subtitle, isToday) from their own onCreateView: isToday
 * picks the header with a refresh button, a non-null subtitle picks the header with a back button
 * and subtitle, and any other case a plain title. The custom views are built only on Honeycomb and
 * later, and the refresh button reports to this fragment's onClick, which subclasses may override.
 */
package com.cymeza.in.fragment;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cymeza.in.R;
import com.cymeza.in.lib.util.AndroidUtil;

public abstract class RABaseFragment extends Fragment implements OnClickListener {

	private ActionBar ab;

	/**
	 * Needs an attached activity with an action bar; ab is stored here for the header builders and
	 * setFragmentTitle, so this must run first.
	 */
	public void onCreateView(String titleHeader, String subTitle, boolean isToday) {
		ab = getActivity().getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setHomeButtonEnabled(false);
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowTitleEnabled(false);

		if (isToday) {
			onActionBarTodayCustom(titleHeader);
		} else if (!isToday && subTitle != null) {
			onActionBarDetailCustom(titleHeader, subTitle);
		} else {
			onActionBarFragmentCustom(titleHeader);
		}

		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	private void onActionBarFragmentCustom(String titleHeader) {
		if (AndroidUtil.hasHoneycomb()) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.ra_actionbar_custom_fragment, null);
			((TextView) v.findViewById(R.id.ra_actionbar_fragment_title)).setText(titleHeader);
			ab.setCustomView(v, getLayoutParams());
		}
	}

	/**
	 * Replaces the whole header with the plain-title layout, whatever header was shown before.
	 */
	protected void setFragmentTitle(String title) {
		onActionBarFragmentCustom(title);
	}
	
	private void onActionBarTodayCustom(String titleHeader) {
		if (AndroidUtil.hasHoneycomb()) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.ra_actionbar_custom_today_fragment, null);
			((ImageButton) v.findViewById(R.id.ra_actionbar_refresh)).setOnClickListener(this);
			ab.setCustomView(v, getLayoutParams());
		}
	}

	private void onActionBarDetailCustom(String titleHeader, String subTitle) {
		if (AndroidUtil.hasHoneycomb()) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.ra_actionbar_custom_view_home, null);
			TextView lblSubTitle = (TextView) v.findViewById(R.id.ra_actionbar_subtitle);
			Button btnBack = (Button) v.findViewById(R.id.ra_actionbar_back);
			// The back button shows titleHeader as its text.
			btnBack.setText(titleHeader);
			lblSubTitle.setText(subTitle);
			ab.setCustomView(v, getLayoutParams());
			ab.setDisplayShowCustomEnabled(true);
		}
	}

	private LayoutParams getLayoutParams() {
		// Fills the action bar and centers the custom view.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
	}

}
