/*
 * Drives the app's media screens under Robolectric against the feed server that FeedServer runs
 * for the class. Each test brings the main activity up through AppHost, opens a topic from the
 * side menu and switches its tab bar to the audio/video list. It then taps rows and checks the
 * intents the activity started, the shadow video and web views, and the MediaPlayer that
 * RAMediaAdapter keeps in a static field. The helpers at the end are used in one order: openTopic,
 * then mediaList or audioList, then layout so rows exist, then row or tapPlay. The static tapped
 * field carries the item tapVideoRow picked into the assertions that follow it.
 */
package com.cymeza.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cymeza.in.adapter.RAMediaAdapter;
import com.cymeza.in.fragment.RAArticleFragment;
import com.cymeza.in.fragment.RAPodcastsFragment;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.PodCastCollection;
import com.cymeza.in.lib.model.TopicMenuInfo;
import com.cymeza.in.lib.ui.RAListView;
import com.cymeza.in.lib.ui.RATabNavigation;
import com.cymeza.in.lib.ui.VideoFullScreenDialog;
import com.cymeza.in.lib.view.RAVideoController;
import com.cymeza.in.listener.MediaClickListener;
import com.cymeza.in.view.CollectionTopicContent;
import com.cymeza.in.view.TopicVideoView;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Media: the audio/video list, the video players and the question video, from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends FeedServer {
	/**
	 * Base of every media URL used here; the article tests require the feed's question and article
	 * video URLs to start with it plus "video/clip".
	 */
	static final String FEED = "http://localhost:8089/";
	/**
	 * The two audio files audioList puts into the topic; the hundred-row test picks between them
	 * with i % 2, so it relies on there being exactly two.
	 */
	static final String[] AUDIO = { FEED + "audio/420111.wav", FEED + "audio/420112.wav" };

	/** The device's media part: the feed's audio and video files are playable. */
	@Before
	public void registerMedia() {
		// Each URL gets a MediaInfo of 60000 ms duration and no preparation delay, so the shadow
		// player knows the source and can prepare and start it at once for both audio files and
		// both video clips.
		for (String url : new String[] { AUDIO[0], AUDIO[1], FEED + "video/clip1.mp4", FEED + "video/clip2.mp4" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(60000, 0));
		}
	}

	/**
	 * The first row of the Learning English list is expected to be an mp4 shown in
	 * RAVideoPlayerActivity, and the first row of Education & Science a YouTube watch link shown
	 * in RAWebViewPlayerActivity; in both players the subtitle must be the topic name.
	 */
	@Test
	public void videoRowOpensVideoPlayerAndYoutubeRowOpensWebPlayer() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		Intent video = tapVideoRow(main, TopicType.LEARNING_ENGLISH);
		assertEquals(RAVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		RAVideoPlayerActivity player = Robolectric.buildActivity(RAVideoPlayerActivity.class, video).setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.video_surface_view);
		assertEquals(tapped.getUrl(), shadowOf(view).getVideoPath());
		assertTrue(tapped.getUrl().endsWith(".mp4"));
		assertEquals(topicName(main), title(player));
		// The back button lives in the player's custom action bar view, not in the activity's
		// options menu.
		player.getActionBar().getCustomView().findViewById(R.id.ra_actionbar_back).performClick();
		assertTrue(player.isFinishing());

		// This second call overwrites tapped, so the assertions below compare against the
		// Education & Science row, not the earlier video.
		Intent youtube = tapVideoRow(main, TopicType.EDUCATION_AND_SCIENCE);
		assertEquals(RAWebViewPlayerActivity.class.getName(), youtube.getComponent().getClassName());
		RAWebViewPlayerActivity web = Robolectric.buildActivity(RAWebViewPlayerActivity.class, youtube).setup().get();
		assertEquals(tapped.getUrl(), shadowOf((WebView) web.findViewById(R.id.ra_webView)).getLastLoadedUrl());
		assertTrue(tapped.getUrl().startsWith("https://www.youtube.com/watch?v="));
		assertEquals(topicName(main), title(web));
	}

	@Test
	public void audioRowPlaysInlineAndSecondTapPauses() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		RAListView list = audioList(main);
		// The field is read before any tap and the same object is asserted on after every tap, so
		// the adapter must have created it by the time the list is shown and must reuse it for
		// each row.
		MediaPlayer player = ReflectionHelpers.getStaticField(RAMediaAdapter.class, "mediaPlayer");
		tapPlay(list, 0);
		// Playback may begin from a posted callback, so the main looper is run for up to 5 s until
		// the player reports it is playing.
		FeedServer.idleUntil(player::isPlaying, 5000);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(AUDIO[0]), shadowOf(player).getDataSource());
		// A second tap on the playing row must leave the player PAUSED rather than stopped, which
		// is what lets the third tap resume it.
		tapPlay(list, 0);
		assertFalse(player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		tapPlay(list, 0);
		assertTrue(player.isPlaying());
	}

	@Test
	public void oneAudioRowPlaysAtATime() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		RAListView list = audioList(main);
		MediaPlayer player = ReflectionHelpers.getStaticField(RAMediaAdapter.class, "mediaPlayer");
		tapPlay(list, 0);
		FeedServer.idleUntil(player::isPlaying, 5000);
		// Tapping another row switches the one shared player to that row's file instead of
		// creating a second player.
		tapPlay(list, 1);
		FeedServer.idleUntil(player::isPlaying, 5000);
		assertEquals(DataSource.toDataSource(AUDIO[1]), shadowOf(player).getDataSource());
		// a paused row does not come back when another row is tapped
		tapPlay(list, 1);
		// Row 1 is paused here, so this tap must load AUDIO[0] fresh rather than resume the paused
		// AUDIO[1].
		tapPlay(list, 0);
		FeedServer.idleUntil(player::isPlaying, 5000);
		assertEquals(DataSource.toDataSource(AUDIO[0]), shadowOf(player).getDataSource());
	}

	@Test
	public void articleVideoButtonOpensFullScreenPlayerWithUrlAndHeight() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		View detail = openArticle(main);
		View button = detail.findViewById(R.id.img_video_player);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RAPlayVideoFullScreenActivity.class.getName(), intent.getComponent().getClassName());
		// The full-screen player must take the height of the detail's image layout; the check that
		// it is positive keeps the test from passing by comparing two zero heights.
		int height = detail.findViewById(R.id.layout_img_topic_detail).getHeight();
		assertTrue(height > 0);
		RAPlayVideoFullScreenActivity full = Robolectric.buildActivity(RAPlayVideoFullScreenActivity.class, intent).setup().get();
		VideoView view = (VideoView) full.findViewById(R.id.surface_view);
		// The URL is read from the active fragment's TopicVideoView, the same source the
		// full-screen player is expected to receive.
		String url = ReflectionHelpers.getField(ReflectionHelpers.getField(main.getActiveFragment(), "mediaView"), "urlVideo");
		assertTrue(url.startsWith(FEED + "video/clip"));
		assertEquals(url, shadowOf(view).getVideoPath());
		assertEquals(height, view.getLayoutParams().height);
	}

	@Test
	public void questionVideoPreparesAndPlaysThroughControllerAndFullScreenDialog() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		View detail = openArticle(main);
		SurfaceView surface = (SurfaceView) detail.findViewById(R.id.video_topic_detail_question);
		// the device creates the surface
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		FeedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoFullScreenDialog, 5000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof VideoFullScreenDialog && dialog.isShowing());
		TopicVideoView video = ReflectionHelpers.getField(main.getActiveFragment(), "mediaView");
		String url = ReflectionHelpers.getField(video, "urlVideo");
		assertTrue(url.startsWith(FEED + "video/clip"));
		assertEquals(DataSource.toDataSource(url), shadowOf(video.getMediaPlayer()).getDataSource());
		assertTrue(video.isPlaying());
		// a touch on the video shows the controller bar over it
		ViewGroup container = (ViewGroup) detail.findViewById(R.id.container_video_surface);
		// MotionEvent.obtain takes down time 0, event time 0, a press at x 1, y 1 and no meta
		// state; the controller is then searched for anywhere under the video container.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotNull(find(container, RAVideoController.class));
	}

	@Test
	public void podcastListSurvivesRecreation() throws Exception {
		// The controller is kept so the activity can be recreated; after each recreate the fresh
		// activity from controller.get() must be used, because main still points at the old one.
		ActivityController<RAMainActivity> controller = AppHost.startToMain();
		RAMainActivity main = controller.get();
		openTopic(main, TopicType.LEARNING_ENGLISH);
		String topic = topicName(main);
		List<ContentInfo> media = ReflectionHelpers.<CollectionTopicContent>getField(main.getActiveFragment(), "collection").getAudioAndvideos();
		// opened as the article detail's podcast row opens it
		main.setUpContentView(new RAPodcastsFragment(new PodCastCollection(media), topic, main.getString(R.string.ra_content_type_podcasts)), RAArticleFragment.TAG);
		AppHost.idle(Duration.ofSeconds(1));
		main = controller.recreate().get();
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(main.getActiveFragment() instanceof RAPodcastsFragment);
		ListView list = find(main.getActiveFragment().getView(), ListView.class);
		// Header views come first in a ListView's positions, so
		// getItemAtPosition(getHeaderViewsCount()) is the first podcast, which must still be the
		// first of the media list captured before recreation.
		assertEquals(media.get(0).getUrl(), ((ContentInfo) list.getItemAtPosition(list.getHeaderViewsCount())).getUrl());
		assertEquals(topic, title(main));

		// recreated twice while it waits in the back stack, the list comes back as it was
		openTopic(main, TopicType.LEARNING_ENGLISH);
		main = controller.recreate().get();
		AppHost.idle(Duration.ofSeconds(1));
		main = controller.recreate().get();
		AppHost.idle(Duration.ofSeconds(1));
		main.onBack(null);
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(main.getActiveFragment() instanceof RAPodcastsFragment);
		list = find(main.getActiveFragment().getView(), ListView.class);
		assertEquals(media.get(0).getUrl(), ((ContentInfo) list.getItemAtPosition(list.getHeaderViewsCount())).getUrl());
	}

	@Test
	public void youtubeShortLinkOpensWebPlayerWithoutTheYoutubeAppAndTheAppWithIt() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		ContentInfo video = new ContentInfo();
		video.setUrl("https://youtu.be/RAsample01");
		video.setTitle("Sample video");
		// With nothing on the device resolving the YouTube app's intent, the short link is
		// expected to open in the web player unchanged.
		main.onVideoYoutubeItemPressed(video);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(RAWebViewPlayerActivity.class.getName(), web.getComponent().getClassName());
		RAWebViewPlayerActivity player = Robolectric.buildActivity(RAWebViewPlayerActivity.class, web).setup().get();
		assertEquals(video.getUrl(), shadowOf((WebView) player.findViewById(R.id.ra_webView)).getLastLoadedUrl());

		// Once a ResolveInfo is registered for the vnd.youtube intent built from the short link's
		// path, the same press must start that intent, so the app is expected to take the video id
		// from after youtu.be/.
		Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:RAsample01"));
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(app, new ResolveInfo());
		main.onVideoYoutubeItemPressed(video);
		assertEquals(app.getData(), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void reopeningTheAudioListReleasesTheEarlierPlayer() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		RAListView list = audioList(main);
		MediaPlayer player = ReflectionHelpers.getStaticField(RAMediaAdapter.class, "mediaPlayer");
		tapPlay(list, 0);
		FeedServer.idleUntil(player::isPlaying, 5000);
		// Calling audioList again reopens the topic and rebuilds the list; the player fetched
		// before must end in END, meaning it was released rather than left playing.
		audioList(main);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void audioRowsScrolledIntoRecycledVideoRowsOpenNoVideo() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		openTopic(main, TopicType.LEARNING_ENGLISH);
		CollectionTopicContent topic = ReflectionHelpers.getField(main.getActiveFragment(), "collection");
		// A hundred audio rows are appended after the topic's own items; size - 100 below is
		// therefore the number of items the feed supplied.
		for (int i = 0; i < 100; i++) {
			ContentInfo audio = new ContentInfo();
			audio.setType("audio");
			audio.setUrl(AUDIO[i % 2]);
			audio.setTitle("audio " + i);
			topic.getAudioAndvideos().add(audio);
		}
		RAListView list = mediaList(main, null);
		// Precondition: the feed's first item is not audio, so the first rows are bound as video
		// rows before the scroll recycles them.
		assertFalse(((ContentInfo) list.getItemAtPosition(list.getHeaderViewsCount())).getType().equalsIgnoreCase("audio"));
		// Scrolling by three list heights (3 × 1280 = 3840 px) moves past the feed's own rows. For
		// example, with one header and four feed items, the first visible position must then
		// exceed 1 + 104 - 100 = 5, so every visible row is an added audio row shown in a recycled
		// view.
		list.scrollListBy(3 * list.getHeight());
		assertTrue(list.getFirstVisiblePosition() > list.getHeaderViewsCount() + topic.getAudioAndvideos().size() - 100);
		for (int i = 0; i < list.getChildCount(); i++) {
			View container = list.getChildAt(i).findViewById(R.id.layout_video_container);
			if (container != null) {
				container.performClick();
			}
		}
		// Clicking the video container of those recycled rows must start no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void streamThatFailsToPrepareIsNotStartedAndShowsPlay() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		ContentInfo audio = new ContentInfo();
		audio.setType("audio");
		audio.setUrl(FEED + "audio/missing.wav");
		// addException makes setting this data source fail with an IOException, so the listener's
		// preparation fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(audio.getUrl()), new IOException("unreachable"));
		ImageButton button = new ImageButton(main);
		MediaPlayer player = new MediaPlayer();
		button.setOnClickListener(new MediaClickListener(main, audio, button, player));
		button.performClick();
		// The test waits until the latest dialog shown by the listener is dismissed before
		// checking that the button is back to the play icon and the player was never started.
		FeedServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertEquals(R.drawable.ra_ic_player, shadowOf(button.getBackground()).getCreatedFromResId());
		assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	/**
	 * Set by tapVideoRow to the first data item of the list it tapped; read by the assertions that
	 * follow each call.
	 */
	static ContentInfo tapped;

	/**
	 * Opens the topic's media list, records the first data item, clicks the media image of the
	 * first row and returns the next started activity, or null when the click started none.
	 */
	static Intent tapVideoRow(RAMainActivity main, TopicType type) {
		ListView list = mediaList(main, type);
		tapped = (ContentInfo) list.getItemAtPosition(list.getHeaderViewsCount());
		row(list, 0).findViewById(R.id.img_topic_articles_audio_video).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Replaces the topic's media with exactly the two AUDIO items, each titled by its file name
	 * (for example 420111.wav), before the audio tab is pressed, so the list built by that press
	 * shows these two rows.
	 */
	static RAListView audioList(RAMainActivity main) {
		openTopic(main, TopicType.LEARNING_ENGLISH);
		CollectionTopicContent topic = ReflectionHelpers.getField(main.getActiveFragment(), "collection");
		topic.getAudioAndvideos().clear();
		for (String url : AUDIO) {
			ContentInfo audio = new ContentInfo();
			audio.setType("audio");
			audio.setUrl(url);
			audio.setTitle(url.substring(url.lastIndexOf('/') + 1));
			topic.getAudioAndvideos().add(audio);
		}
		return mediaList(main, null);
	}

	/**
	 * A null type keeps the topic already shown; the returned list is laid out so its rows can be
	 * read at once.
	 */
	static RAListView mediaList(RAMainActivity main, TopicType type) {
		if (type != null) {
			openTopic(main, type);
		}
		View v = main.getActiveFragment().getView();
		find(v, RATabNavigation.class).getBtnAudio().performClick();
		return layout(find(v, RAListView.class));
	}

	/**
	 * Opens the first article of Learning English and idles 1 s so the detail fragment has
	 * replaced the topic, then returns the new active fragment's view.
	 */
	static View openArticle(RAMainActivity main) {
		openTopic(main, TopicType.LEARNING_ENGLISH);
		View v = main.getActiveFragment().getView();
		find(v, RATabNavigation.class).getBtnArticles().performClick();
		row(layout(find(v, RAListView.class)), 0).findViewById(R.id.layout_topic_articles_container).performClick();
		AppHost.idle(Duration.ofSeconds(1));
		return main.getActiveFragment().getView();
	}

	/**
	 * Clicks every menu entry whose topic type matches, with no view and its position as id, then
	 * idles 500 ms so the topic screen is in place.
	 */
	static void openTopic(RAMainActivity main, TopicType type) {
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item instanceof TopicMenuInfo && ((TopicMenuInfo) item).getTopicType() == type) {
				menu.performItemClick(null, i, i);
			}
		}
		AppHost.idle(Duration.ofMillis(500));
	}

	static void tapPlay(RAListView list, int i) {
		layout(list);
		row(list, i).findViewById(R.id.img_topic_articles_audio_video).performClick();
	}

	/**
	 * Turns a data index into a child index, since children start at the first visible position
	 * and headers come before the data. With one header, first visible 0 and i = 1, child 2 is
	 * returned; a row out of view gives null.
	 */
	static View row(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/**
	 * Measures and lays the list out at exactly 720 × 1280; without this pass the list has no
	 * child rows for row or tapPlay to click.
	 */
	static <T extends ListView> T layout(T list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list;
	}

	/**
	 * Reads the subtitle from the activity's custom action bar, where the players and the main
	 * screen show the topic name.
	 */
	static String title(android.app.Activity a) {
		return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.ra_actionbar_subtitle)).getText().toString();
	}

	static String topicName(RAMainActivity main) {
		return ReflectionHelpers.<CollectionTopicContent>getField(main.getActiveFragment(), "collection").getInfo().getNameTopic();
	}

	/**
	 * Depth-first search that returns v itself when it matches, otherwise the first match among
	 * its descendants in child order, or null.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
