/*
 * Base for activities that request an overlaid action bar, show it on each resume on Honeycomb and
 * later, and report app activation to the Facebook logger. Subclasses call initActionBar to
 * replace the bar's standard items with a custom view that shows a topic title.
 */
package com.cymeza.in;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.util.AndroidUtil;
import com.facebook.AppEventsLogger;

public class RABaseFragmentActivity extends FragmentActivity {
	
	private TextView lblSubTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // The overlay feature is requested here, which the platform only allows before any content
        // view is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (AndroidUtil.hasHoneycomb()) {
			getActionBar().show();
		}
		AppEventsLogger.activateApp(this, RAApplication.MY_FACEBOOK_APP_ID);
	}
	
	/**
	 * Below Honeycomb nothing is changed; otherwise home, up, logo and title are hidden so only
	 * the custom view shows.
	 */
	protected void initActionBar(final ContentInfo content, final String topicTitle) {
		if (AndroidUtil.hasHoneycomb()) {
			ActionBar ab = getActionBar();
			ab.setDisplayShowHomeEnabled(false);
			ab.setHomeButtonEnabled(false); 
			ab.setDisplayHomeAsUpEnabled(false); // show the "up caret" or not
			ab.setDisplayUseLogoEnabled(false);
			ab.setDisplayShowTitleEnabled(false);

			// create and set the custom view that implements the navigation we require
			View v = LayoutInflater.from(this).inflate(R.layout.ra_actionbar_custom_view_home, null);

			lblSubTitle = (TextView) v.findViewById(R.id.ra_actionbar_subtitle);
			lblSubTitle.setText(topicTitle);
			
			// Full-size, centered params let the custom view span the whole bar.
			ab.setCustomView(v, getLayoutParams());
			ab.setDisplayShowCustomEnabled(true); 
		}
		
	}
	
	/** The action bar's back button (android:onClick in its layout) closes the player. */
	public void onBack(View v) {
		finish();
	}

	@SuppressLint("InlinedApi")
	private ActionBar.LayoutParams getLayoutParams()
	{
		return new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}
}
