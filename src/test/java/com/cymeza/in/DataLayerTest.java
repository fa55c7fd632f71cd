/*
 * Robolectric tests of the data layer: version, content and media JSON are fetched by
 * FeedServer.fetch, parsed with Gson, stored through Util and read back by topic, language,
 * resource and lead id. Each test first calls AppHost.newProcess on the application. Other tests
 * feed small inline JSON to check stored edge cases: ids that are prefixes of longer ids,
 * questions without answers, ELLs without audio, version history by date and time zone, a failing
 * query, the about page and the stored version and tooltip counter.
 */
package com.cymeza.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteException;

import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.ResourcesType;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.db.DB;
import com.cymeza.in.lib.db.DBHelper;
import com.cymeza.in.lib.http.RAHttpClient;
import com.cymeza.in.lib.model.ContentCollection;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.MediaCollection;
import com.cymeza.in.lib.model.MediaInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.model.VersionInfo;
import com.cymeza.in.lib.util.FileAccessUtil;
import com.cymeza.in.lib.xml.XmlUtil;
import com.cymeza.in.util.Util;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends FeedServer {
	private RAApplication app;

	@Before
	public void setUp() throws Exception {
		app = (RAApplication) RuntimeEnvironment.getApplication();
		AppHost.newProcess(app);
	}

	@Test
	public void feedFetchedFromServerIsReadBackPerTopicAndAsNews() throws Exception {
		Gson gson = new Gson();
		// The server's version file reports version 2, which is saved before the feeds are loaded.
		VersionInfo version = gson.fromJson(FeedServer.fetch(app, app.getUrl(JsonType.VERSION)), VersionInfo.class);
		assertEquals(2, version.getVersion().intValue());
		Util.saveVersion(version);
		// Loads content and media for versions 2 and then 1, filling each URL template with the
		// version number through String.format.
		for (int n = 2; n >= 1; n--) {
			String content = FeedServer.fetch(app, String.format(app.getUrl(JsonType.TODAY), n));
			Util.initContents(gson.fromJson(content, ContentCollection.class), n);
			String media = FeedServer.fetch(app, String.format(app.getUrl(JsonType.MEDIA_VERSION), n));
			Util.initMedias(gson.fromJson(media, MediaCollection.class), n);
		}
		assertTrue(Util.isVersionExisted(1) && Util.isVersionExistedMedia(2));

		// Version numbers are passed as strings, newest first.
		String[] versions = {"2", "1"};
		List<QuestionInfo> quizzes = Util.getQuestionsByKey(versions, TopicType.BUSINESS);
		assertEquals(2, quizzes.size());
		assertEquals(2, quizzes.get(0).getAnswers().size());
		assertEquals(2, Util.getListArticlesByTopics(versions, TopicType.BUSINESS, LanguageType.ENGLISH).size());
		assertEquals(2, Util.getListArticlesByTopics(versions, TopicType.BUSINESS, LanguageType.INDO).size());
		// Four vocabulary entries, each linked to a numbered .wav file on the server.
		List<ContentInfo> vocabulary = Util.getRelatedContentByResource(versions, TopicType.BUSINESS, ResourcesType.ELLS, LanguageType.ENGLISH);
		assertEquals(4, vocabulary.size());
		for (ContentInfo word : vocabulary) {
			assertTrue(word.getUrl(), word.getUrl().matches("http://localhost:8089/audio/\\d+\\.wav"));
		}
		assertEquals(2, Util.getRelatedContentByResource(versions, TopicType.BUSINESS, ResourcesType.VIDEOS, LanguageType.ENGLISH).size());
		assertTrue(Util.getContentByLead(app, "11011").getVideo().endsWith(".mp4"));

		// Version "2" only, topic NEWS, English, limit 2. The newer node 12072 comes before 12071.
		List<ContentInfo> news = Util.getArticleToday(new String[] {"2"}, Arrays.asList(TopicType.NEWS.getValue()), LanguageType.ENGLISH, 2);
		assertEquals(Arrays.asList("12072", "12071"), Arrays.asList(news.get(0).getNodeId(), news.get(1).getNodeId()));

		// Only the URL is set on the key; it is enough to find the one stored media row.
		MediaInfo key = new MediaInfo();
		key.setUrl("http://localhost:8089/images/q1011.png");
		assertEquals(1, Util.getMediasByURL(Collections.singletonList(key)).size());
	}

	@Test
	public void missingServerOrFileAnswersNull() throws Exception {
		// A missing file, a refused port and a missing media file all give null rather than an
		// exception.
		assertNull(new RAHttpClient(app).doGet("http://localhost:8089/content99.json"));
		assertNull(new RAHttpClient(app).doGet("http://localhost:1/version.json"));
		assertNull(FeedServer.fetch(app, "http://localhost:8089/media99.json"));
	}

	@Test
	public void versionsByHistoryStartAtTheVersionOfTheFirstDayElseTakeTheLatest() {
		// Dates are formatted in the default zone, so GMT makes the calendar days the same as the
		// saved strings.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long day = 24L * 3600 * 1000;
		long now = System.currentTimeMillis();
		// Versions 4 to 7 are dated 9, 6, 2 and 0 days ago; versions 1 to 3 are never saved.
		Util.saveVersion(new VersionInfo(4, format.format(new Date(now - 9 * day))));
		Util.saveVersion(new VersionInfo(5, format.format(new Date(now - 6 * day))));
		Util.saveVersion(new VersionInfo(6, format.format(new Date(now - 2 * day))));
		Util.saveVersion(new VersionInfo(7, format.format(new Date(now))));

		// A history of 7 days starts 6 days back, where version 5 is dated, so the result counts
		// down from 7 to 5. A history of 1 day starts today, which gives only version 7.
		assertArrayEquals(new String[] {"7", "6", "5"}, Util.getVersionsByHistory(7, 3));
		assertArrayEquals(new String[] {"7"}, Util.getVersionsByHistory(1, 3));
		// no version dated on the first day: the latest ones
		assertArrayEquals(new String[] {"7", "6"}, Util.getVersionsByHistory(5, 2));
		assertArrayEquals(new String[] {"7", "6", "5", "4", "3", "2", "1"}, Util.getVersionsByHistory(30, 9));
	}

	@Test
	public void aboutHtmlFromBundledXmlHasVersionAndTooltipAfterFirstSegment() throws Exception {
		String xml = FileAccessUtil.readAssetResource(app, "xml/about_en_android_ina.xml");
		// The version wildcard in the bundled XML must be replaced by 9.9, and the tooltip must
		// sit between the first section heading and the second.
		String html = XmlUtil.buildHTMLDataFromXML(app, xml, "<p>TOOLTIP</p>", "9.9", app.getString(R.string.ra_android_version));
		assertTrue(html.contains("App version 9.9"));
		assertFalse(html.contains(app.getString(R.string.ra_android_version_wildcard)));
		int tooltip = html.indexOf("<p>TOOLTIP</p>");
		assertTrue(html.indexOf("About RA English") < tooltip && tooltip < html.indexOf("How to use the app"));
	}

	@Test
	public void storedVersionAndTooltipCounter() {
		// A fresh process stores no version, so it reads 0; versionDefault stays 1 after saving.
		assertEquals(0, app.getVersion());
		app.saveVersion("{\"version\": 2, \"date\": \"2024-05-02 06:00:00\"}");
		assertEquals(2, app.getVersion());
		assertEquals(1, app.versionDefault());

		// The tooltip counts as shown for three increases and then stops.
		for (int shown = 0; shown < 3; shown++) {
			assertTrue(app.getShowCounter());
			app.increaseTooltipCounter();
		}
		assertFalse(app.getShowCounter());
	}

	@Test
	public void queryOnAMissingColumnThrowsInsteadOfRetryingForever() throws Exception {
		try {
			// The query runs on another thread with a 20 s limit, so a query that kept retrying
			// would fail with a timeout instead of hanging the test run.
			CompletableFuture.supplyAsync(() -> DB.getInstance(app).query(DB.TBL_QUESTION, new String[] {"missing"}, null, null)).get(20, TimeUnit.SECONDS);
			fail("no error");
		} catch (ExecutionException e) {
			// The SQL error reaches the caller, wrapped by the future.
			assertTrue(e.getCause() instanceof SQLiteException);
		}
	}

	@Test
	public void questionWhoseIdStartsALongerIdIsStoredAndFoundByItsOwnId() {
		Gson gson = new Gson();
		// Storing 70111 first means a prefix match for 7011 would find the wrong row.
		Util.initContents(gson.fromJson("{questions: [{questionId: '70111', lastUpdated: '2', answers: []}]}", ContentCollection.class), 2);
		Util.initContents(gson.fromJson("{questions: [{questionId: '7011', lastUpdated: '1', answers: []}]}", ContentCollection.class), 1);
		assertTrue(Util.isVersionExisted(1));
		assertEquals("7011", new DBHelper(app).getQuestion("7011").getId());
	}

	@Test
	public void contentByLeadIsThatNodeNotANewerOneWhoseIdStartsWithIt() {
		// Node 80111 is newer (lastUpdated 2), so a prefix match sorted by date would return it
		// instead of 8011.
		Util.initContents(new Gson().fromJson("{relatedContent: {'8011': {nodeId: '8011', lastUpdated: '1'},"
				+ " '80111': {nodeId: '80111', lastUpdated: '2'}}}", ContentCollection.class), 1);
		assertEquals("8011", Util.getContentByLead(app, "8011").getNodeId());
	}

	@Test
	public void versionsByHistoryMatchTheGmtFirstDayInAnotherZone() {
		TimeZone zone = TimeZone.getDefault();
		// The zone is set to Jakarta while the dates are written in GMT. The lookup must still
		// find version 5 two days back, and the old zone is restored so later tests are
		// unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			long now = System.currentTimeMillis();
			Util.saveVersion(new VersionInfo(5, format.format(new Date(now - 2 * 24L * 3600 * 1000))));
			Util.saveVersion(new VersionInfo(7, format.format(new Date(now))));
			// The dated match wins over the fallback count of 1, so three versions are returned.
			assertArrayEquals(new String[] {"7", "6", "5"}, Util.getVersionsByHistory(3, 1));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void questionWithoutAnswersIsStored() {
		// The answers field is missing entirely, so storing must cope with a null list and still
		// record version 3.
		Util.initContents(new Gson().fromJson("{questions: [{questionId: '7021', lastUpdated: '1'}]}", ContentCollection.class), 3);
		assertTrue(Util.isVersionExisted(3));
	}

	@Test
	public void vocabularyLeavesOutAnEllWithoutAudios() {
		// ELL 7033 is linked from the lead article but has no audio resources. Audio 7034 is not
		// linked to it, so the vocabulary list is empty.
		Util.initContents(new Gson().fromJson("{questions: [{questionId: '7031', lastUpdated: '1', leadRelatedContent: '7032',"
				+ " appTopics: ['Business'], answers: []}], relatedContent: {'7032': {nodeId: '7032', type: 'article', lastUpdated: '1',"
				+ " resources: {ells: ['7033']}}, '7033': {nodeId: '7033', type: 'ell', lastUpdated: '1'},"
				+ " '7034': {nodeId: '7034', type: 'audio', lastUpdated: '1'}}}", ContentCollection.class), 4);
		assertEquals(0, Util.getRelatedContentByResource(new String[] {"4"}, TopicType.BUSINESS, ResourcesType.ELLS, LanguageType.ENGLISH).size());
	}
}
