/*
 * Robolectric tests that drive the app from its splash screen to the main screen and check what
 * happens on the way: the feed gets cached, news gets shown, the side menu opens and its tooltip
 * tour runs, a start without network uses the cache, music volume is handled across a silent
 * ringer, and the menu's pinned header works. Each test starts activities through AppHost and
 * moves time forward with AppHost.idle, so delays such as the menu opening after three seconds run
 * within the test. Screen content is compared as plain strings, which texts() collects from view
 * trees.
 */
package com.cymeza.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cymeza.in.fragment.RATopicMenuFragment;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.util.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends FeedServer {

	@Test
	public void startFillsCacheFromServerAndOpensMainScreenWithNews() throws Exception {
		RAApplication app = (RAApplication) RuntimeEnvironment.getApplication();
		ActivityController<RASplashActivity> splash = AppHost.startSplash();
		// Right after start the splash has not launched anything yet, so it is still waiting at
		// this point.
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
		// The asserts that follow check the values given here: version 2 is current and version 1
		// exists.
		AppHost.awaitFeedCached(app, 2, 1);
		assertEquals(2, app.getVersion());
		assertTrue(Util.isVersionExisted(1));
		assertTrue(app.getAboutContent(LanguageType.ENGLISH).contains("Served by the content server"));
		assertTrue(app.getShareUrlContent("ra_share_url").contains("aussiegram"));

		// The main screen is followed only after the clip is ended, so this order matters given
		// the empty next-activity check above.
		AppHost.endSplashClip(splash.get());
		RAMainActivity main = AppHost.followToMain(splash.get()).get();
		List<String> shown = texts(main.findViewById(R.id.content_frame));
		// The message lists every text found, so a failure shows what the screen held instead.
		assertTrue(shown.toString(), shown.contains("Bird count in national park") && shown.contains("Thousands run city marathon"));
	}

	@Test
	public void menuSlidesInWithSectionsAndRunsTheTooltipTour() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		RAApplication app = main.app;
		// The menu starts closed and opens by itself after about three seconds; opening it also
		// starts the first tour, which raises the tooltip counter to 1.
		assertFalse(main.getSlideLayout().isMenuShowing());
		AppHost.idle(Duration.ofSeconds(3));
		assertTrue(main.getSlideLayout().isMenuShowing());
		assertEquals(1, app.getTooltipCounter());

		ListView list = menuFragment(main).getListView();
		List<String> menu = new ArrayList<String>();
		// getView with a null convertView builds a fresh row for each adapter position, so every
		// row is read, headers included, without scrolling the list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			menu.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		for (String item : new String[] {"Today's news", "Aussiegram", "Learning English", "Travel & Nature", "You score", "0 of 0 answers correct"}) {
			assertTrue(item + " in " + menu, menu.contains(item));
		}

		String[] steps = {app.getString(R.string.ra_tooltip_step_1), app.getString(R.string.ra_tooltip_step_2), app.getString(R.string.ra_tooltip_step_3)};
		// Each pass expects the latest popup to show that step's text, then clicks next and idles
		// 100 ms; after the third step the last popup must be hidden.
		for (String step : steps) {
			PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(tooltip.isShowing());
			assertTrue(texts(tooltip.getContentView()).contains(step));
			tooltip.getContentView().findViewById(R.id.tooltip_next).performClick();
			AppHost.idle(Duration.ofMillis(100));
		}
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// After the tour the list must be enabled again, and the action bar's menu button must
		// reopen the closed menu.
		main.getSlideLayout().showContent();
		AppHost.idle(Duration.ofSeconds(1));
		assertFalse(main.getSlideLayout().isMenuShowing());
		assertTrue(menuFragment(main).getListView().isEnabled());
		main.getActionBar().getCustomView().findViewById(R.id.ra_actionbar_menu).performClick();
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(main.getSlideLayout().isMenuShowing());
	}

	@Test
	public void tourStopsAfterMaxTooltipCounter() throws Exception {
		RAApplication app = (RAApplication) RuntimeEnvironment.getApplication();
		// Three increments are done before start, so the counter is at 3 when the menu opens; the
		// tour must not show then, meaning either no popup exists or the latest one is hidden.
		for (int i = 0; i < 3; i++) {
			app.increaseTooltipCounter();
		}
		RAMainActivity main = AppHost.startToMain().get();
		AppHost.idle(Duration.ofSeconds(3));
		assertTrue(main.getSlideLayout().isMenuShowing());
		PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tooltip == null || !tooltip.isShowing());
	}

	@Test
	public void withoutNetworkSplashOpensMainScreenAtOnceFromCache() throws Exception {
		// The first start fills the cache while a network is present; after that the active
		// network is removed, so the second splash can only use cached content and must reach the
		// main screen without its clip being ended.
		AppHost.startToMain();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		ActivityController<RASplashActivity> splash = AppHost.startSplash();
		ActivityController<RAMainActivity> main = AppHost.followToMain(splash.get());
		assertNotNull(main);
		assertTrue(texts(main.get().findViewById(R.id.content_frame)).contains("Bird count in national park"));
	}

	@Test
	public void musicVolumeSetAfterASilentRingerStartIsKeptAtTheNextStop() throws Exception {
		ActivityController<RAMainActivity> main = AppHost.startToMain();
		AudioManager audio = (AudioManager) main.get().getSystemService(Context.AUDIO_SERVICE);
		// The volumes are set while the activity is stopped. With the ringer at 0, music 5 is
		// muted to 0 on resume and set back to 5 on stop. With the ringer at 5, music 10 is kept
		// through a full cycle.
		main.pause().stop();
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		main.restart().resume();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		main.pause().stop();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		main.restart().resume().pause().stop();
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pinnedHeaderShowsTheTitleOfTheSectionScrolledToTheTop() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		AppHost.idle(Duration.ofSeconds(3));
		ListView list = menuFragment(main).getListView();
		// the topics' header: after the untitled header and the two top items
		list.setSelection(3);
		AppHost.idle(Duration.ofMillis(100));
		assertEquals(3, list.getFirstVisiblePosition());
		// This field is read by reflection because the list exposes no getter for it, so its name
		// must match the list class's field.
		View header = ReflectionHelpers.getField(list, "mHeaderView");
		assertEquals(main.getString(R.string.menu_item_header), ((TextView) header.findViewById(R.id.list_header_title)).getText().toString());
	}

	/**
	 * Returns the first RATopicMenuFragment, or null when there is none, in which case the callers
	 * fail with an exception.
	 */
	private static RATopicMenuFragment menuFragment(RAMainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof RATopicMenuFragment) {
				return (RATopicMenuFragment) fragment;
			}
		}
		return null;
	}

	/**
	 * Walks the tree depth-first in child order and keeps the text of every TextView, including
	 * its subclasses. Other leaf views add nothing, and a null view gives an empty list.
	 */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
