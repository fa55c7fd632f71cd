/*
 * Main screen: a content area that swaps fragments and a sliding topic menu that can show a
 * tooltip walkthrough. onCreate builds the slide menu, loads either the saved content fragment or
 * a news fragment of today's articles, creates the image cache, and toggles the menu after a
 * second. setUpContentView pushes each new fragment onto the back stack under its name, and the
 * top entry is later looked up by that name to release, restart or lock the camera and gallery
 * screens around back presses, saving, resuming and sharing results. Tooltip state lives on the
 * application object and is read by delayed handlers posted when the menu opens.
 */
package com.cymeza.in;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.cymeza.in.fragment.RABaseFragment;
import com.cymeza.in.fragment.RACameraFragment;
import com.cymeza.in.fragment.RACameraGalleryFragment;
import com.cymeza.in.fragment.RANewsFragment;
import com.cymeza.in.fragment.RATopicMenuFragment;
import com.cymeza.in.lib.Constants;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.cache.RAImageFetcher;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.ui.RASlideLayout;
import com.cymeza.in.lib.util.AndroidUtil;
import com.cymeza.in.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RAMainActivity extends RABaseActivity {
	/**
	 * Bundle key under which onSaveInstanceState stores the current content fragment and
	 * initFragment restores it.
	 */
	public final static String MAINCONTENT = "RAMainFragmentContent";
	public RASlideLayout slideLayout;
	public RAApplication app;
	private RAImageFetcher imageCached;
	/**
	 * Last fragment passed to setUpContentView or built in initFragment; this is the one saved
	 * with the instance state.
	 */
	private Fragment fragment;
	/**
	 * Set from the launching intent's is_flag_step extra and cleared once the first menu open has
	 * counted it.
	 */
	private boolean mFlagStep;
	private FragmentManager manager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		// set the Above View
		setContentView(R.layout.ra_main_content_layout);
		// app and manager are read by the init steps below, so they are assigned before them.
		app = (RAApplication) getApplication();
		manager = getSupportFragmentManager();
		setSliddingMenu();
		initFragment(savedInstanceState);
		initImageCached(this);
		initQuestionsReplies(); 
		Bundle extras = this.getIntent().getExtras();
		
		if (extras != null) {
			String isFlagStep = extras.getString("is_flag_step");
			if (isFlagStep != null && !isFlagStep.isEmpty()) {
				// Only a value Boolean.valueOf reads as true, such as "true" in any letter case,
				// sets the flag; "yes" or "1" leave it false.
				if (Boolean.valueOf(isFlagStep)) {
					mFlagStep = true;
				}
			}
		}
		
		// The slide menu is toggled one second after creation; when the menu opens, the open
		// listener from setSliddingMenu runs the tooltip logic.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toggle();
			}
		}, 1000);		
	}

	public void onBack(View v){
		// Any forced tooltip is dropped and the top screen's camera or gallery state is undone
		// before popping; failures are only logged.
		try {
			app.setForceShowTooltipPopup(false);
			recycleFragmentResource();
			manager.popBackStack();
		} catch (Exception e) {
			Log.e(TAG, "recycleFragmentResource - Exception", e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is not consumed here: resources are released and the key still goes to the base
		// class, which handles volume keys and passes the rest to the framework.
		case KeyEvent.KEYCODE_BACK:
			app.setForceShowTooltipPopup(false);
			try {
				recycleFragmentResource();
			} catch (Exception e) {
				Log.e(TAG, "recycleFragmentResource - Exception", e);
			}
			break;
		default:
			break;
		} // end switch
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void recycleFragmentResource() throws Exception
	{
		// The top entry's name is the tag given in setUpContentView, so this finds the visible
		// screen: a camera fragment releases its camera, and a gallery fragment re-enables the
		// sliding that setUpContentView turned off.
		if (manager != null && manager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount()-1);
			Fragment frm = manager.findFragmentByTag(backStackEntry.getName());
			if (frm instanceof RACameraFragment) {
				((RACameraFragment)frm).releaseCamera();
			} else if (frm instanceof RACameraGalleryFragment) {
				slideLayout.setSlidingEnabled(true);
			}
		}
	}
	
	public void onHome(View v) {
        Log.i(TAG, "on Home Clicked");
		toggle();
    }
	
	public void openMenuAndShowTooltip() {
		app.setForceShowTooltipPopup(true);
		setEnableSlideMenu(false);
		toggle();
	}
	
	private void showTooltipPopup(final int index) {
		// Acts only while the menu is showing: the topic list scrolls to the top, then after 500
		// ms the tooltip at index is shown and the force flag cleared, or, if the flag was cleared
		// meanwhile by a back press, the list is unlocked.
		if(getSlideLayoutMenu().isMenuShowing()) {
			List<Fragment> fragments = manager.getFragments();
			for (Fragment frgmnt : fragments) {
				if (frgmnt instanceof RATopicMenuFragment) {
					final RATopicMenuFragment frg = (RATopicMenuFragment) frgmnt;
					frg.getListView().smoothScrollToPosition(0);
					new Handler().postDelayed(new Runnable() {					
						@Override
						public void run() {
							Log.i(TAG, new StringBuilder("force show tooltip popup: ").append(app.getForceShowTooltipPopup() ? "true" : "false").toString());
							if (app.getForceShowTooltipPopup()) {
								frg.updateTooltipPopup(index);
								app.setForceShowTooltipPopup(false);
							} else {
								setEnableSlideMenu(true);
							}
						}
					}, 500);
				}
			}
		}
	}
	
	private void forceCloseTooltipPopup() {
		List<Fragment> fragments = manager.getFragments();
		for (Fragment frgmnt : fragments) {
			if (frgmnt instanceof RATopicMenuFragment) {
				RATopicMenuFragment frg = (RATopicMenuFragment) frgmnt;
				// Hides any tooltip and unlocks the list of each topic menu fragment; called
				// whenever the menu closes.
				frg.updateTooltipPopup(RATopicMenuFragment.TOOLTIP_NONE);
				setEnableSlideMenu(true);
			}
		}
	}
	
	
	private void setEnableSlideMenu(boolean isEnabled) {
		List<Fragment> fragments = manager.getFragments();
		for (Fragment frgmnt : fragments) {
			if (frgmnt instanceof RATopicMenuFragment) {
				RATopicMenuFragment frg = (RATopicMenuFragment) frgmnt;
				// Locks or unlocks the topic list so it cannot be used while a tooltip is up; each
				// topic menu fragment found is updated.
				frg.getListView().setEnabled(isEnabled);
				frg.getListView().setScrollContainer(isEnabled);
			}
		}
	}
	
	public void updateScore() throws Exception {
		List<Fragment> fragments = manager.getFragments();
		for (Fragment frgmnt : fragments) {
			if (frgmnt instanceof RATopicMenuFragment) {
				RATopicMenuFragment frg = (RATopicMenuFragment) frgmnt;
				// Passes the score refresh to each attached topic menu fragment; its exceptions
				// propagate to the caller.
				frg.updateScore();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
	    super.onSaveInstanceState(outState);
	    try {
			// The top screen's camera is released before saving, then the fragment from the last
			// setUpContentView or initFragment is stored under MAINCONTENT for initFragment to
			// restore.
			recycleFragmentResource();
			if (manager != null) {
			 manager.putFragment(outState, MAINCONTENT, fragment);
			}
	    } catch (Exception e) {
			Log.e(TAG, "onSaveInstanceState - Exception", e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the camera when the camera fragment is on top, pairing with the release done on
		// save and on back.
		checkAndResumeCamera();
	}
	
	@Override
	public void onDestroy (){
		super.onDestroy();
	}
	
	private void checkAndResumeCamera()
	{
		if (manager != null && manager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount()-1);
			Fragment frm = manager.findFragmentByTag(backStackEntry.getName());
			if (frm instanceof RACameraFragment) {
				((RACameraFragment)frm).restartCamera();
			}
		}
	}
	
    public void setUpContentView(Fragment fragment, String fragmentName) {
    	this.fragment = fragment;
    	FragmentTransaction transaction = manager.beginTransaction();
    	// Enter, exit, pop-enter and pop-exit animations: new screens slide in from the right and
    	// popped ones slide back in from the left.
    	transaction.setCustomAnimations(R.anim.ra_slide_in_right, R.anim.ra_slide_out_left, R.anim.ra_slide_in_left, R.anim.ra_slide_out_right);
    	transaction.replace(R.id.content_frame, fragment, fragmentName);
    	// The back-stack entry name equals the fragment tag, which the top-entry lookups in this
    	// class rely on.
    	transaction.addToBackStack(fragmentName).commit();
		// The menu is closed 50 ms after the commit rather than at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				slideLayout.showContent();
			}
		}, 50);    	
		
		// Sliding stays off while the gallery is shown; back presses turn it on again and sharing
		// results keep it off.
		if (fragment instanceof RACameraGalleryFragment) {
			slideLayout.setSlidingEnabled(false);
		}
    }

    public RABaseFragment getActiveFragment() {
    	// With an empty back stack this returns null, so the initial news fragment, added without
    	// a back-stack entry, is never returned.
    	if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
    		return null;
    	}

    	String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
    	return (RABaseFragment) getSupportFragmentManager().findFragmentByTag(tag);           
    }

    private void setSliddingMenu() {
        // customize the SlidingMenu
        slideLayout = getSlideLayoutMenu();

		// If the content layout already contains a menu_frame, the menu is embedded there: an
		// empty view stands in as the sliding menu and sliding is off.
		if (findViewById(R.id.menu_frame) == null) {
			setMenuView(R.layout.ra_menu_layout);
			slideLayout.setSlidingEnabled(true);
			slideLayout.setTouchModeAbove(Constants.TOUCHMODE_FULLSCREEN);
			
			if (AndroidUtil.hasHoneycomb()) {
				// On Honeycomb and later the up caret is shown only when the menu slides.
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} else {
			setMenuView(new View(this));
			slideLayout.setSlidingEnabled(false);
			slideLayout.setTouchModeAbove(2);
		}
		
        slideLayout.setBehindOffsetRes(R.dimen.ra_sliding_menu_offset);
        slideLayout.setShadowWidthRes(R.dimen.ra_slide_shadow_width);
        slideLayout.setShadowDrawable(R.drawable.ra_slide_menu_shadow);
        slideLayout.setBehindScrollScale(0.80f);
        slideLayout.setFadeDegree(0.80f);
        slideLayout.setOnOpenListener(new RASlideLayout.OnOpenListener() {

			@Override
			public void onOpen() {
				// First open after a flag-step launch: if the app's show counter allows, the
				// tooltip is forced and the list locked at once; 500 ms later step one is shown or
				// the list unlocked, and the counter is increased once with the flag cleared so
				// later opens take the normal path.
				if (mFlagStep) {
					if(app.getShowCounter()) {
						app.setForceShowTooltipPopup(true);
						setEnableSlideMenu(false);
					}
					
					new Handler().postDelayed(new Runnable() {					
						@Override
						public void run() {
							if(app.getShowCounter()) {
								Log.i(TAG, "call showTooltipPopup - flagStep"); 
								showTooltipPopup(RATopicMenuFragment.TOOLTIP_STEP1);
							} else {
								setEnableSlideMenu(true);
							}
							
							if (mFlagStep) {
								app.increaseTooltipCounter();
								mFlagStep = false;
							}
						}
					}, 500);
				} else {
					//Show tooltip popup, for normal case
					if(app.getForceShowTooltipPopup()) {
						setEnableSlideMenu(false);
					}

					new Handler().postDelayed(new Runnable() {					
						@Override
						public void run() {
							if(app.getForceShowTooltipPopup()) {
								Log.i(TAG, "call showTooltipPopup - none");
								showTooltipPopup(RATopicMenuFragment.TOOLTIP_STEP1);
							} else {
								setEnableSlideMenu(true);
							}
						}
					}, 0);
				}
			}
		});
        
        slideLayout.setOnCloseListener(new RASlideLayout.OnCloseListener() {

			@Override
			public void onClose() {
				Log.i(TAG, "on close slide layout listener");
				// Closing the menu hides the tooltip and unlocks the list of each topic menu
				// fragment, even partway through the walkthrough.
				forceCloseTooltipPopup();
			}
		});
    }
    
    public void setSlidingActionBar(boolean enabled)
    {
    	setSlidingActionBarEnabled(enabled);
    }
    
    public RASlideLayout getSlideLayout()
    {
    	return slideLayout;
    }
    
    public void onVideoItemPressed(ContentInfo content, TopicType topicType, String headerTitle) {		
		Intent intent = RAVideoPlayerActivity.newInstance(this, content, headerTitle);
		startActivity(intent);
	}
	
    public void onYoutubeItemPressed(ContentInfo content, TopicType topicType, String headerTitle) {
    	try {
    		Intent intent = RAWebViewPlayerActivity.newInstance(this, content, headerTitle);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "Exception Youtube", e);
		}
    }
    
    public void onVideoYoutubeItemPressed(ContentInfo content) {
    	// The id is the "v" query parameter (".../watch?v=abc123&t=5" gives "abc123"), or for a
    	// short link without one (".../abc123") the last path segment.
    	Uri uri = Uri.parse(content.getUrl());
    	String videoId = uri.getQueryParameter("v") != null ? uri.getQueryParameter("v") : uri.getLastPathSegment();
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
		// Checks for an activity handling the vnd.youtube scheme first, since startActivity throws
		// when none can handle the intent.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		
		// When no activity resolves the vnd.youtube URI, the video plays in the app's own web
		// player instead.
		if (list.size() == 0) {
			i = RAWebViewPlayerActivity.newInstance(this, content, content.getTitle());
		}
		
		startActivity(i);
	}
    
	public RAImageFetcher getImageCached() {
		return imageCached;
	}
	
	private void initImageCached(Context context) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// The fetcher is sized to half the longer screen side: a 1080 x 1920 screen gives 1920 / 2
		// = 960.
		int longest = (height > width ? height : width) / 2;

		// The fetcher is created only once; a later call keeps the existing one.
		if (imageCached == null) {
			imageCached = new RAImageFetcher(context, longest);
			imageCached.addImageCache(manager);				
			imageCached.setImageFadeIn(true);
		}
	}
	
	private void initFragment(Bundle savedInstanceState) {
		// After recreation the fragment saved under MAINCONTENT is restored; if there is none, a
		// news fragment of today's articles is built.
		if (savedInstanceState != null) {
			fragment = manager.getFragment(savedInstanceState, MAINCONTENT);
		}
		
		if (fragment == null) {
			List<String> topics = new ArrayList<String>();
			topics.add(TopicType.NEWS.getValue());
			// Today's articles come from the news topic only, chosen using the app's history day
			// count, feed number, device language and minimum item count, then sorted before
			// display.
			List<ContentInfo> list = Util.getArticleToday(
					Util.getVersionsByHistory(app.getNewsHistoryDateCount(), 
							app.getNewsFeedNumber()), 
							topics, 
							app.getDeviceSystemLanguage(), 
							app.getNewsMinimumArticleItem()); 
			
			String title = getResources().getString(R.string.menu_item_hint_today);
			
			ArticleHelper.getInstance().sortArticles(list);
			fragment = new RANewsFragment(this, list, title);
		}
		
		manager.beginTransaction().setCustomAnimations(R.anim.ra_slide_in_right, R.anim.ra_slide_out_left, R.anim.ra_slide_in_left, R.anim.ra_slide_out_right);
		// The content fragment is placed without a back-stack entry, so it stays underneath
		// anything setUpContentView pushes.
		manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		
		RATopicMenuFragment menuFragment = new RATopicMenuFragment();
		// A new topic menu fragment is placed in the menu frame each time this runs.
		manager.beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
	}

	private void initQuestionsReplies() {
		// Loads the stored score results into Util's question replies.
		Util.setQuestionsReplies(app.getStoreYouScore().getResults());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from sharing, a gallery fragment still on top has sliding turned off again,
		// matching the state setUpContentView set for it.
		if (requestCode == Constants.REQUEST_CODE_SHARING) {
			if (manager != null && manager.getBackStackEntryCount() > 0) {
				FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount()-1);
				Fragment frm = manager.findFragmentByTag(backStackEntry.getName());
				if (frm instanceof RACameraGalleryFragment) {
					slideLayout.setSlidingEnabled(false);
				}
			}
		}
	}
}
