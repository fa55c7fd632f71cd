/*
 * Robolectric tests of the main screen's article detail, news list, refresh, About and OZ Fest
 * screens, run against the feed server this class extends. Every test calls startApp, which starts
 * the app through AppHost, lets three seconds of main-looper time pass and clicks through the
 * first-run tour. The tests then tap views as a user does, and use FeedServer.idleUntil to wait
 * for work that crosses threads. Tests that need a newer feed stop the usual server, serve a
 * temporary feed on the same port with ContentServer, and restart the usual server in finally. The
 * private helpers find views, adapters and fragments in the live hierarchy.
 */
package com.cymeza.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cymeza.in.adapter.RAArticlesAdapter;
import com.cymeza.in.fragment.RAAboutFragment;
import com.cymeza.in.fragment.RAArticleFragment;
import com.cymeza.in.fragment.RAOZFestFragment;
import com.cymeza.in.fragment.RAQuizFragment;
import com.cymeza.in.fragment.RATopicContentFragment;
import com.cymeza.in.fragment.RATopicDetailFragment;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.ArticleCollection;
import com.cymeza.in.lib.model.ContentCollection;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.model.TopicMenuInfo;
import com.cymeza.in.lib.ui.RALinearView;
import com.cymeza.in.lib.ui.RAShareNavi;
import com.cymeza.in.util.ShareUtil;
import com.cymeza.in.util.Util;
import com.cymeza.in.view.CollectionContentDetail;
import com.cymeza.stubs.ContentServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The article detail, the news list toggle and refresh, About and OZ Fest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ArticleNewsTest extends FeedServer {
	/**
	 * The running main activity. Tests reassign it after each recreate, because the helpers read
	 * the screens through it.
	 */
	private RAMainActivity a;

	/**
	 * Opens news article 12072 from the start list. Its detail starts with the toggle enabled and
	 * checked, showing the English text. One tap loads the Indonesian text, and both language
	 * versions, 12072 and 22072, then have a read time.
	 */
	@Test
	public void newsArticleDetailShowsTogglesStoresReadTimeAndShares() throws Exception {
		startApp();
		RAArticlesAdapter news = adapter(content());
		openRow(news, "12072");
		View v = content().getView();
		assertEquals("Penghitungan burung di taman nasional", text(v, R.id.lbl_title_topic_detail));
		assertEquals("Bird count in national park", text(v, R.id.lbl_title_topic_detail_child));
		assertTrue(html(v).contains("found forty bird"));
		RAShareNavi navi = find(v, RAShareNavi.class);
		assertTrue(navi.getTgbOnOff().isEnabled() && navi.getTgbOnOff().isChecked());
		navi.getTgbOnOff().performClick();
		assertTrue(html(v).contains("empat puluh spesies"));
		assertTrue(ArticleHelper.getInstance().getReadTime("12072") > 0 && ArticleHelper.getInstance().getReadTime("22072") > 0);
		assertEquals(View.VISIBLE, v.findViewById(R.id.img_video_player).getVisibility());
		ImageView image = v.findViewById(R.id.img_topic_detail_question);
		// Waits for the question image; a ColorDrawable counts as not loaded yet.
		FeedServer.idleUntil(() -> image.getDrawable() != null && !(image.getDrawable() instanceof android.graphics.drawable.ColorDrawable), 10000);
		assertFalse(image.getDrawable() instanceof android.graphics.drawable.ColorDrawable);

		// Registers one activity for plain-text ACTION_SEND, so the share button has a target and
		// starts a chooser.
		ResolveInfo email = new ResolveInfo();
		email.activityInfo = new ActivityInfo();
		email.activityInfo.packageName = "com.android.email";
		email.activityInfo.name = "Compose";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), email);
		navi.getBtnShare().performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT. Its subject is the English
		// title, and its body holds the article text, the disclaimer and the Indonesian share
		// link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Bird count in national park", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains("found forty bird") && body.contains(a.getString(R.string.ra_article_disclaimer)));
		assertTrue(body.contains(ShareUtil.loadLinkIndoShare(a, "ra_share_url", LanguageType.INDO)));

		// unread first: the article just read ends the list of today's news opened from the menu
		a.onBack(null);
		AppHost.idle(Duration.ofSeconds(1));
		clickMenu(TopicType.NEWS);
		List<ContentInfo> list = adapter(content()).getMenuInfos();
		// Opening the news menu again rebuilds the list, and the article just read comes last.
		assertEquals("12072", list.get(list.size() - 1).getNodeId());
		assertReadOrder(list);
	}

	/**
	 * On the first article of the Learning English article tab, checks that a vocabulary row
	 * plays. It then checks that the related quiz and related article links open their screens,
	 * and that back leads through them to the topic.
	 */
	@Test
	public void topicArticleDetailPlaysVocabularyAndOpensRelatedArticlesAndQuizzes() throws Exception {
		startApp();
		clickMenu(TopicType.LEARNING_ENGLISH);
		find(content().getView(), com.cymeza.in.lib.ui.RATabNavigation.class).getBtnArticles().performClick();
		RAArticlesAdapter articles = adapter(content());
		String lead = articles.getItem(0).getNodeId();
		openRow(articles, lead);
		View v = content().getView();

		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the app creates, so the test can check the one it started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		RALinearView vocab = v.findViewById(R.id.list_ralated_vocab);
		assertEquals(2, vocab.getChildCount());
		View play = vocab.getChildAt(0).findViewById(R.id.img_vocabulary_icon);
		// The shadow player needs media info for a data source before it can prepare it; here that
		// is 1000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((ContentInfo) play.getTag()).getUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		play.performClick();
		FeedServer.idleUntil(() -> !players.isEmpty() && players.get(0).isPlaying(), 10000);
		assertTrue(players.get(0).isPlaying());

		v.findViewById(R.id.list_related_content_quiz).performClick();
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(content() instanceof RAQuizFragment);
		tapBarBack();
		AppHost.idle(Duration.ofSeconds(1));
		content().getView().findViewById(R.id.list_related_content_articles).performClick();
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(content() instanceof RAArticleFragment);
		List<ContentInfo> related = adapter(content()).getMenuInfos();
		// The related list ends with the lead article, the one just read.
		assertEquals(lead, related.get(related.size() - 1).getNodeId());
		assertReadOrder(related);
		// The first back goes from the related articles to the detail, and the second from the
		// detail to the topic.
		tapBarBack();
		tapBarBack();
		assertTrue(content() instanceof RATopicContentFragment);
	}

	/**
	 * The news toggle swaps the list between the English and Indonesian titles and back. A refresh
	 * while the server still names version 2 spins the refresh icon and swaps in a new list object
	 * built from the cache. The spin then stops and the version stays 2.
	 */
	@Test
	public void newsToggleSwitchesLanguageAndRefreshWithSameVersionRebuildsFromCache() throws Exception {
		startApp();
		RAShareNavi navi = find(content().getView(), RAShareNavi.class);
		assertEquals("Bird count in national park", adapter(content()).getItem(0).getTitle());
		navi.getTgbOnOff().performClick();
		assertEquals("Penghitungan burung di taman nasional", adapter(content()).getItem(0).getTitle());
		navi.getTgbOnOff().performClick();
		assertEquals("Bird count in national park", adapter(content()).getItem(0).getTitle());

		List<ContentInfo> before = adapter(content()).getMenuInfos();
		View refresh = a.getActionBar().getCustomView().findViewById(R.id.ra_actionbar_refresh);
		refresh.performClick();
		assertNotNull(refresh.getAnimation());
		// Waits on object identity: the adapter holds a new list once the refresh has rebuilt it,
		// even though the first title is unchanged.
		FeedServer.idleUntil(() -> adapter(content()).getMenuInfos() != before, 15000);
		assertEquals("Bird count in national park", adapter(content()).getItem(0).getTitle());
		AppHost.idle(Duration.ofSeconds(2));
		assertEquals(null, refresh.getAnimation());
		assertEquals(2, ((RAApplication) a.getApplication()).getVersion());
	}

	/**
	 * With the server stopped, the refresh must fail, stop its spin and leave the very same list
	 * object in the adapter.
	 */
	@Test
	public void refreshWithServerDownKeepsTheListAndStopsTheSpin() throws Exception {
		startApp();
		List<ContentInfo> before = adapter(content()).getMenuInfos();
		View refresh = a.getActionBar().getCustomView().findViewById(R.id.ra_actionbar_refresh);
		FeedServer.stop();
		try {
			refresh.performClick();
			assertNotNull(refresh.getAnimation());
			// Each poll moves the main looper on by 200 ms, so delayed posts such as the end of
			// the spin can run while the test waits.
			FeedServer.idleUntil(() -> {
				AppHost.idle(Duration.ofMillis(200));
				return refresh.getAnimation() == null;
			}, 10000);
			assertEquals(null, refresh.getAnimation());
			assertTrue(before == adapter(content()).getMenuInfos());
		} finally {
			FeedServer.start();
		}
	}

	/**
	 * Refreshes against a version 3 feed that adds two articles and changes one image's md5.
	 * Checks that version 3 is cached and the list rebuilt, and that only the changed image's file
	 * is dropped or rewritten. Also checks that articles in a single language open with the toggle
	 * disabled.
	 */
	@Test
	public void refreshWithNewVersionCachesItClearsChangedImagesAndRebuildsList() throws Exception {
		startApp();
		RAApplication app = (RAApplication) a.getApplication();
		File changed = diskImage("http://localhost:8089/images/q2071.png");
		File same = diskImage("http://localhost:8089/images/q2072.png");
		FeedServer.idleUntil(() -> changed.exists() && same.exists(), 10000);
		// Both files get the same old timestamp, so the test can tell afterwards which one was
		// touched.
		changed.setLastModified(1000);
		same.setLastModified(1000);

		Path feed = feedVersion3();
		// The usual server is stopped first to free the port that the version 3 feed is then
		// served on.
		FeedServer.stop();
		HttpServer server = ContentServer.start(feed.toFile(), ContentServer.DEFAULT_PORT);
		try {
			a.getActionBar().getCustomView().findViewById(R.id.ra_actionbar_refresh).performClick();
			FeedServer.idleUntil(() -> Util.isVersionExisted(3) && Util.isVersionExistedMedia(3)
					&& "Koala born at the zoo".equals(adapter(content()).getItem(0).getTitle()), 20000);
			assertEquals(3, app.getVersion());
			assertTrue(Util.isVersionExistedMedia(3));
			assertEquals("Koala born at the zoo", adapter(content()).getItem(0).getTitle());
			// The unchanged image keeps its file and timestamp; the changed one is either gone or
			// written again.
			assertEquals(1000, same.lastModified());
			assertTrue(!changed.exists() || changed.lastModified() != 1000);

			// an article with one language version shows it, with the toggle off
			openRow(adapter(content()), "13073");
			assertFalse(find(content().getView(), RAShareNavi.class).getTgbOnOff().isEnabled());
			assertTrue(html(content().getView()).contains("A baby koala"));
			a.onBack(null);
			AppHost.idle(Duration.ofSeconds(1));
			// Switches the list to Indonesian so that the Indonesian-only article 23074 is listed.
			find(content().getView(), RAShareNavi.class).getTgbOnOff().performClick();
			openRow(adapter(content()), "23074");
			assertFalse(find(content().getView(), RAShareNavi.class).getTgbOnOff().isEnabled());
			assertTrue(html(content().getView()).contains("Seekor bayi koala"));
		} finally {
			ContentServer.stop(server);
			FeedServer.start();
		}
	}

	/**
	 * Opens About from the last item of the menu list and checks that the toggle loads text
	 * different from the English About content. It then calls the WebView's registered JavaScript
	 * interface directly, as the page's script would. That call slides the menu open and shows the
	 * tour's first tooltip.
	 */
	@Test
	public void aboutFromMenuFooterTogglesLanguageAndItsScriptOpensTheTour() throws Exception {
		startApp();
		RAApplication app = (RAApplication) a.getApplication();
		ListView menu = menuList();
		menu.performItemClick(null, menu.getCount() - 1, 0);
		AppHost.idle(Duration.ofSeconds(1));
		RAAboutFragment about = (RAAboutFragment) content();
		WebView web = find(about.getView(), WebView.class);
		assertTrue(html(about.getView()).contains("Served by the content server"));
		find(about.getView(), RAShareNavi.class).getTgbOnOff().performClick();
		String indo = html(about.getView());
		assertNotEquals(indo, app.getAboutContent(LanguageType.ENGLISH));

		((RAAboutFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("cymeza")).openPopupTooltip();
		AppHost.idle(Duration.ofSeconds(2));
		assertTrue(a.getSlideLayout().isMenuShowing());
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tip.isShowing());
		assertEquals(a.getString(R.string.ra_tooltip_step_1), text(tip.getContentView(), R.id.tooltip_step));
	}

	/**
	 * OZ Fest opens from the menu, and the first TextView of its fragment holds the OZ Fest text.
	 */
	@Test
	public void ozFestOpensFromMenu() throws Exception {
		startApp();
		clickMenu(TopicType.OZFEST);
		assertTrue(content() instanceof RAOZFestFragment);
		assertEquals(a.getString(R.string.ra_lay_oz_fest), find(content().getView(), TextView.class).getText().toString());
	}

	/**
	 * Recreates the activity on the detail and then on its related articles, checking each comes
	 * back with the same page, list and back-button text. It then recreates twice more with both
	 * screens in the back stack and walks back through them to the news list.
	 */
	@Test
	public void articleDetailAndRelatedArticlesSurviveRecreation() throws Exception {
		ActivityController<RAMainActivity> main = startApp();
		clickMenu(TopicType.LEARNING_ENGLISH);
		find(content().getView(), com.cymeza.in.lib.ui.RATabNavigation.class).getBtnArticles().performClick();
		openRow(adapter(content()), adapter(content()).getItem(0).getNodeId());
		String shown = html(content().getView());
		// recreate destroys the activity and builds a new one from its saved state; after this,
		// only the returned instance is used.
		a = main.recreate().get();
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(content() instanceof RATopicDetailFragment);
		assertEquals(shown, html(content().getView()));

		content().getView().findViewById(R.id.list_related_content_articles).performClick();
		AppHost.idle(Duration.ofSeconds(1));
		List<ContentInfo> related = adapter(content()).getMenuInfos();
		// The back button's text is kept to check that it survives recreation too.
		String header = text(a.getActionBar().getCustomView(), R.id.ra_actionbar_back);
		a = main.recreate().get();
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(content() instanceof RAArticleFragment);
		assertEquals(related.size(), adapter(content()).getCount());
		assertEquals(related.get(0).getNodeId(), adapter(content()).getItem(0).getNodeId());
		assertEquals(header, text(a.getActionBar().getCustomView(), R.id.ra_actionbar_back));

		// recreated twice while they wait in the back stack, the related articles, the detail, the
		// topic and the news list come back as they were
		openRow(adapter(content()), related.get(0).getNodeId());
		a = main.recreate().get();
		AppHost.idle(Duration.ofSeconds(1));
		a = main.recreate().get();
		AppHost.idle(Duration.ofSeconds(1));
		tapBarBack();
		assertTrue(content() instanceof RAArticleFragment);
		assertEquals(related.size(), adapter(content()).getCount());
		tapBarBack();
		assertTrue(content() instanceof RATopicDetailFragment);
		assertEquals(shown, html(content().getView()));
		tapBarBack();
		assertTrue(content() instanceof RATopicContentFragment);
		a.onBack(null);
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(adapter(content()).getCount() > 0);
	}

	@Test
	public void ozFestSurvivesRecreationWithItsTitle() throws Exception {
		ActivityController<RAMainActivity> main = startApp();
		clickMenu(TopicType.OZFEST);
		a = main.recreate().get();
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(content() instanceof RAOZFestFragment);
		assertEquals(a.getString(R.string.menu_item_hint_oz_fest), text(a.getActionBar().getCustomView(), R.id.ra_actionbar_fragment_title));
	}

	/**
	 * The English About text is emptied, so opening About must fetch it. Leaving at once must not
	 * lose the result: the application still stores it.
	 */
	@Test
	public void leavingAboutBeforeItsFetchEndsStillStoresIt() throws Exception {
		startApp();
		RAApplication app = (RAApplication) a.getApplication();
		app.setAboutContent(LanguageType.ENGLISH, "");
		ListView menu = menuList();
		menu.performItemClick(null, menu.getCount() - 1, 0);
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(content() instanceof RAAboutFragment);
		a.onBack(null);
		AppHost.idle(Duration.ofSeconds(1));
		FeedServer.idleUntil(() -> !app.getAboutContent(LanguageType.ENGLISH).isEmpty(), 10000);
		assertTrue(app.getAboutContent(LanguageType.ENGLISH).contains("Served by the content server"));
	}

	/**
	 * After a refresh to version 3, the feed is changed to name version 8, with the files for 4 to
	 * 8 copied from 3. A second refresh must reach version 8 and notify the list twice, both times
	 * on the main thread.
	 */
	@Test
	public void secondRefreshWithNewVersionDownloadsItAndRebuildsTheListOnTheUiThread() throws Exception {
		startApp();
		RAApplication app = (RAApplication) a.getApplication();
		Path feed = feedVersion3();
		FeedServer.stop();
		HttpServer server = ContentServer.start(feed.toFile(), ContentServer.DEFAULT_PORT);
		try {
			View refresh = a.getActionBar().getCustomView().findViewById(R.id.ra_actionbar_refresh);
			refresh.performClick();
			FeedServer.idleUntil(() -> "Koala born at the zoo".equals(adapter(content()).getItem(0).getTitle()), 20000);
			assertEquals(3, app.getVersion());

			// version 8: 7 down to 4 are missing, and the walk down ends at 4, just above the floor 3
			for (int v = 4; v <= 8; v++) {
				Files.copy(feed.resolve("content3.json"), feed.resolve("content" + v + ".json"));
				Files.copy(feed.resolve("media3.json"), feed.resolve("media" + v + ".json"));
			}
			Files.write(feed.resolve("version.json"), "{\"version\": 8, \"date\": \"2024-05-08 06:00:00\"}".getBytes(StandardCharsets.UTF_8));
			List<Boolean> onUiThread = new ArrayList<Boolean>();
			adapter(content()).registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					// Records, for each change notification, whether it came on the main looper's
					// thread.
					onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
				}
			});
			refresh.performClick();
			FeedServer.idleUntil(() -> onUiThread.size() >= 2, 30000);
			assertEquals(8, app.getVersion());
			assertEquals(java.util.Arrays.asList(true, true), onUiThread);
			assertEquals("Koala born at the zoo", adapter(content()).getItem(0).getTitle());
		} finally {
			ContentServer.stop(server);
			FeedServer.start();
		}
	}

	/**
	 * Taps two vocabulary rows before any background loading runs. The player for the second tap
	 * must be the one playing, with the second row's URL as its source.
	 */
	@Test
	public void secondVocabularyTappedBeforeTheFirstLoadsIsTheOnePlayed() throws Exception {
		startApp();
		clickMenu(TopicType.LEARNING_ENGLISH);
		find(content().getView(), com.cymeza.in.lib.ui.RATabNavigation.class).getBtnArticles().performClick();
		RAArticlesAdapter articles = adapter(content());
		openRow(articles, articles.getItem(0).getNodeId());
		RALinearView vocab = content().getView().findViewById(R.id.list_ralated_vocab);
		View[] play = new View[2];
		for (int i = 0; i < play.length; i++) {
			play[i] = vocab.getChildAt(i).findViewById(R.id.img_vocabulary_icon);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((ContentInfo) play[i].getTag()).getUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// a player throws on a call its state does not allow, as the device's player does
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		// the first task's background work waits until the second item is tapped
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTask background work is queued on this executor and runs only at runAll, so both
		// taps are handled before either load starts.
		ShadowPausedAsyncTask.overrideExecutor(background);
		play[0].performClick();
		play[1].performClick();
		background.runAll();
		FeedServer.idleUntil(() -> players.get(1).isPlaying(), 5000);
		assertTrue(players.get(1).isPlaying());
		assertEquals(DataSource.toDataSource(((ContentInfo) play[1].getTag()).getUrl()), shadowOf(players.get(1)).getDataSource());
	}

	/**
	 * Saves the detail, related quiz and related article screens, sends each state through a
	 * Parcel, and compares what comes back with each fragment's own fields.
	 */
	@Test
	public void detailAndItsRelatedQuizzesAndArticlesReadBackTheirParcelledState() throws Exception {
		startApp();
		clickMenu(TopicType.LEARNING_ENGLISH);
		find(content().getView(), com.cymeza.in.lib.ui.RATabNavigation.class).getBtnArticles().performClick();
		RAArticlesAdapter articles = adapter(content());
		openRow(articles, articles.getItem(0).getNodeId());
		// ReflectionHelpers reads the fragment's private field, which holds the object it shows.
		CollectionContentDetail shown = ReflectionHelpers.getField(content(), "contentDetail");
		CollectionContentDetail detail = (CollectionContentDetail) parcelledState(content()).getSerializable(RATopicDetailFragment.TAG);
		assertEquals(shown.getQuestion().getId(), detail.getQuestion().getId());
		assertEquals(shown.getTopicTitle(), detail.getTopicTitle());
		assertEquals(shown.getContentInfos().keySet(), detail.getContentInfos().keySet());
		assertEquals(shown.getVocabs().size(), detail.getVocabs().size());
		assertEquals(ids(shown.getResultsQuiz()), ids(detail.getResultsQuiz()));

		content().getView().findViewById(R.id.list_related_content_quiz).performClick();
		AppHost.idle(Duration.ofSeconds(1));
		ContentCollection quizzes = (ContentCollection) parcelledState(content()).getSerializable(RAQuizFragment.TAG);
		ContentCollection own = ReflectionHelpers.getField(content(), "collection");
		assertEquals(ids(own.getQuestions()), ids(quizzes.getQuestions()));
		assertEquals(own.getQuestions().get(0).getAnswers().size(), quizzes.getQuestions().get(0).getAnswers().size());
		// the quiz list sorts them as it shows them
		quizzes.sortQuestion();
		tapBarBack();
		content().getView().findViewById(R.id.list_related_content_articles).performClick();
		AppHost.idle(Duration.ofSeconds(1));
		ArticleCollection related = (ArticleCollection) parcelledState(content()).getSerializable(RAArticleFragment.TAG);
		assertEquals(shown.getResultsArticles().get(0).getNodeId(), related.getResults().get(0).getNodeId());
		assertEquals(shown.getResultsArticles().size(), related.getResults().size());
	}

	/**
	 * Every test starts here. It does a full start to the main screen, gives three seconds for
	 * delayed posts, then closes the tour so its popup covers nothing.
	 */
	private ActivityController<RAMainActivity> startApp() throws Exception {
		ActivityController<RAMainActivity> main = AppHost.startToMain();
		a = main.get();
		AppHost.idle(Duration.ofSeconds(3));
		finishTour();
		return main;
	}

	private Fragment content() {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, and
	 * getWrappedAdapter returns the app's own adapter.
	 */
	private static RAArticlesAdapter adapter(Fragment f) {
		ListView list = find(f.getView(), ListView.class);
		return (RAArticlesAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the row of the given article as a user does. */
	private void openRow(RAArticlesAdapter adapter, String nodeId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (nodeId.equals(adapter.getItem(i).getNodeId())) {
				// getView with no convert view builds a new row for that position, and the click
				// goes to its container. One second of main-looper time then lets the detail come
				// in.
				adapter.getView(i, null, null).findViewById(R.id.layout_topic_articles_container).performClick();
				AppHost.idle(Duration.ofSeconds(1));
				assertTrue(content() instanceof RATopicDetailFragment);
				return;
			}
		}
		// If no row has that node id, the test fails.
		throw new AssertionError("no row " + nodeId);
	}

	/** The screen's saved state as the system keeps it while the app is away: in a parcel. */
	private Bundle parcelledState(Fragment f) {
		Bundle state = new Bundle();
		f.onSaveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		// Writing and then reading back from position 0 performs a real parcel round trip. The
		// activity's class loader lets the app's own classes be read back.
		parcel.writeBundle(state);
		parcel.setDataPosition(0);
		return parcel.readBundle(a.getClassLoader());
	}

	private void tapBarBack() {
		a.getActionBar().getCustomView().findViewById(R.id.ra_actionbar_back).performClick();
		AppHost.idle(Duration.ofSeconds(1));
	}

	private ListView menuList() {
		return find(a.findViewById(R.id.menu_frame), ListView.class);
	}

	/**
	 * Taps the first menu item that is a TopicMenuInfo of that type; items of other kinds are
	 * skipped.
	 */
	private void clickMenu(TopicType type) {
		ListView menu = menuList();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item instanceof TopicMenuInfo && ((TopicMenuInfo) item).getTopicType() == type) {
				menu.performItemClick(null, i, i);
				AppHost.idle(Duration.ofSeconds(1));
				return;
			}
		}
		throw new AssertionError("no menu item " + type);
	}

	/** Taps the tooltip's button until the first-run tour is over. */
	private void finishTour() {
		// Makes at most three taps, each only while the latest popup is still showing. The 100 ms
		// after each tap lets the next popup appear.
		for (int i = 0; i < 3; i++) {
			PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (tip != null && tip.isShowing()) {
				tip.getContentView().findViewById(R.id.tooltip_next).performClick();
				AppHost.idle(Duration.ofMillis(100));
			}
		}
	}

	private static List<String> ids(List<QuestionInfo> questions) {
		List<String> ids = new ArrayList<String>();
		for (QuestionInfo q : questions) {
			ids.add(q.getId());
		}
		return ids;
	}

	/**
	 * Read times must not decrease from one row to the next.
	 */
	private static void assertReadOrder(List<ContentInfo> list) {
		for (int i = 1; i < list.size(); i++) {
			assertTrue(ArticleHelper.getInstance().getReadTime(list.get(i - 1).getNodeId())
					<= ArticleHelper.getInstance().getReadTime(list.get(i).getNodeId()));
		}
	}

	/**
	 * The disk-cache file for a URL's image: the MD5 of the UTF-8 URL in lowercase hex plus .0,
	 * under cache/images. %02x pads each byte to two digits, and a negative byte such as -1 prints
	 * as ff.
	 */
	private File diskImage(String url) throws Exception {
		StringBuilder name = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
			name.append(String.format("%02x", b));
		}
		return new File(new File(a.getCacheDir(), "images"), name + ".0");
	}

	/** The sample feed with a version 3: one new English-only news article and a changed image md5. */
	private static Path feedVersion3() throws Exception {
		// The sample feed tree is copied to a temporary folder, so the new files never touch it.
		Path src = new File("stubs/feed").toPath();
		Path dir = Files.createTempDirectory("feed3");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dir.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Gson gson = new Gson();
		Files.write(dir.resolve("version.json"), "{\"version\": 3, \"date\": \"2024-05-03 06:00:00\"}".getBytes(StandardCharsets.UTF_8));
		JsonObject content = gson.fromJson(new String(Files.readAllBytes(dir.resolve("content2.json")), StandardCharsets.UTF_8), JsonObject.class);
		JsonArray questions = content.getAsJsonArray("questions");
		JsonObject related = content.getAsJsonObject("relatedContent");
		// 3073 has only an English lead, 3074 only an Indonesian one
		String[][] added = {{"3073", "13073", "leadRelatedContent", "leadRelatedContentAlt", "Koala born at the zoo", "A baby koala"},
				{"3074", "23074", "leadRelatedContentAlt", "leadRelatedContent", "Bayi koala lahir di kebun binatang", "Seekor bayi koala"}};
		for (String[] n : added) {
			// Clones the last question, leaving the feed's own entries unchanged. It points one
			// lead field at the new article and removes the other: 3073 gets leadRelatedContent
			// 13073 and no leadRelatedContentAlt.
			JsonObject q = questions.get(questions.size() - 1).getAsJsonObject().deepCopy();
			q.addProperty("questionId", n[0]);
			q.addProperty("lastUpdated", "1714716000000");
			q.addProperty(n[2], n[1]);
			q.remove(n[3]);
			questions.add(q);
			// Each new article is a copy of 12072 with its own node id, title, teaser and update
			// time.
			JsonObject article = related.getAsJsonObject("12072").deepCopy();
			article.addProperty("nodeId", n[1]);
			article.addProperty("title", n[4]);
			article.addProperty("teaser", "<p>" + n[5] + "</p>");
			article.addProperty("lastUpdated", "1714716000000");
			related.add(n[1], article);
		}
		Files.write(dir.resolve("content3.json"), gson.toJson(content).getBytes(StandardCharsets.UTF_8));
		String media = new String(Files.readAllBytes(dir.resolve("media2.json")), StandardCharsets.UTF_8);
		// One md5 in the media list is replaced, so the image it belongs to counts as changed.
		Files.write(dir.resolve("media3.json"), media.replace("6dab22190fabebee1b9a1c73573aaadf", "00000000000000000000000000000071")
				.getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the data last passed to loadDataWithBaseURL on the first WebView found.
	 */
	private static String html(View root) {
		return shadowOf(find(root, WebView.class)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Depth-first search that returns the root itself when it matches, otherwise the first match
	 * in child order, or null.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
