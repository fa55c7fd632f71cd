/*
 * Exercises the quiz tab of the topic screens: opening topics from the menu fragment, answering
 * questions with their true and false buttons, and checking the result picture, answer sound,
 * stored score, the menu's You score row and the move to the detail screen. A create listener
 * collects every MediaPlayer the shadow makes, so the sound checks can inspect the players the
 * answers created. Helpers find rows by question id or menu name, scroll with setSelection and
 * idle AppHost so a row is laid out before it is read. answerAndReturn idles long enough for the
 * detail screen to open and then goes back, so each answer starts from the topic list.
 */
package com.cymeza.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeza.in.adapter.RAArticlesAdapter;
import com.cymeza.in.adapter.RANewsAdapter;
import com.cymeza.in.adapter.RAQuizzesAdapter;
import com.cymeza.in.fragment.RANewsFragment;
import com.cymeza.in.fragment.RATopicContentFragment;
import com.cymeza.in.fragment.RATopicDetailFragment;
import com.cymeza.in.fragment.RATopicMenuFragment;
import com.cymeza.in.lib.Constants.TabType;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.model.TopicMenuInfo;
import com.cymeza.in.lib.model.YouScoreCollection;
import com.cymeza.in.util.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class QuizTest extends FeedServer {
	/**
	 * Filled in creation order by the create listener; the listener is static, so it is set again
	 * in each test to point at this test instance's list.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** The device's part: the answer sounds can be played. */
	@Before
	public void registerSounds() {
		// Each answer sound is registered under its android.resource URI with the numeric resource
		// id, lasting 400 ms, so the shadow player can prepare and start it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (int raw : new int[] {R.raw.correct, R.raw.incorrect}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.cymeza.in/" + raw), new ShadowMediaPlayer.MediaInfo(400, 0));
		}
	}

	@Test
	public void topicOpensQuizzesAndArticlesOfCachedVersionsAndReopensLastTab() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		ListView list = openTopic(main, "Business");
		List<String> ids = new ArrayList<String>();
		// adapter() strips the HeaderViewListAdapter wrapper, so the count and items here are the
		// questions alone, without header rows.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			ids.add(((QuestionInfo) adapter(list).getItem(i)).getId());
		}
		// Checked as a set of size 2, so the order the quiz list shows the two questions in does
		// not matter.
		assertTrue(ids.toString(), ids.size() == 2 && ids.containsAll(java.util.Arrays.asList("2031", "1031")));

		main.findViewById(R.id.ra_btn_articles).performClick();
		RAArticlesAdapter articles = (RAArticlesAdapter) adapter(list);
		assertEquals(2, articles.getCount());
		// Pressing the articles tab is stored as the last tab, which is why the next topic opens
		// on articles without a tab press.
		assertEquals(TabType.ARTICLES, main.app.getLastTabIndex());

		list = openTopic(main, "Travel & Nature");
		assertTrue(adapter(list) instanceof RAArticlesAdapter);
		main.findViewById(R.id.ra_btn_quizze).performClick();
		assertTrue(adapter(list) instanceof RAQuizzesAdapter);
		assertEquals(TabType.QUIZZES, main.app.getLastTabIndex());
	}

	@Test
	public void answeringShowsResultPlaysSoundStoresScoreAndOpensDetail() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		ListView list = openTopic(main, "Business");
		View scoreRow = youScoreRow(main);
		// Before any answer the score row must read 0 of 0.
		assertEquals("0 of 0 answers correct", label(scoreRow, R.id.lbl_topic_description));

		View row = row(list, "2031");
		answer(row, true);
		ImageView picture = row.findViewById(R.id.img_topic_question_correct);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(R.drawable.ra_img_correct, shadowOf(picture.getBackground()).getCreatedFromResId());
		assertNotNull(picture.getAnimation());
		assertEquals(R.raw.correct, lastPlayedSound());
		YouScoreCollection score = main.app.getStoreYouScore();
		assertEquals(1, score.getCorrect());
		assertEquals("2031", score.getResults().get(0).getId());
		// The stored answered value is 1 after a right answer;
		// answeredStateAndLastTabSurviveRestart expects 2 after a wrong one.
		assertEquals(1, Util.getQuestionAnwered(2031L).getAnswered());
		// Right after answering, the topic list is still shown; the detail only replaces it after
		// the idle further down.
		assertTrue(content(main) instanceof RATopicContentFragment);
		AppHost.idle(Duration.ofMillis(100));
		// One right out of one answer gives 1 of 1 and 100%; after the wrong answer below it is 1
		// of 2 and 50%.
		assertEquals("1 of 1 answers correct", label(scoreRow, R.id.lbl_topic_description));
		assertEquals("100%", label(scoreRow, R.id.lbl_topic_score_rate));

		AppHost.idle(Duration.ofMillis(2000));
		assertTrue(content(main) instanceof RATopicDetailFragment);

		main.onBack(null);
		AppHost.idle(Duration.ofSeconds(1));
		list = topicList(main);
		row = row(list, "1031");
		answer(row, false);
		picture = row.findViewById(R.id.img_topic_question_correct);
		assertEquals(R.drawable.ra_answer_wrong, shadowOf(picture.getBackground()).getCreatedFromResId());
		assertEquals(R.raw.incorrect, lastPlayedSound());
		assertEquals(1, main.app.getStoreYouScore().getWrong());
		AppHost.idle(Duration.ofMillis(100));
		assertEquals("1 of 2 answers correct", label(scoreRow, R.id.lbl_topic_description));
		assertEquals("50%", label(scoreRow, R.id.lbl_topic_score_rate));

		AppHost.idle(Duration.ofSeconds(3));
		main.onBack(null);
		AppHost.idle(Duration.ofSeconds(1));
		list = topicList(main);
		// After returning, both rows must show their answered state on one of the answer buttons'
		// backgrounds.
		assertAnswered(row(list, "2031"), R.drawable.ra_btn_correct_answer_on);
		assertAnswered(row(list, "1031"), R.drawable.ra_btn_incorrect_answer);
	}

	@Test
	public void everyThirdCorrectAnswerShowsUnlockPicture() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		openTopic(main, "Lifestyle");
		// The answers go right, wrong, right, right across two topics, so the fourth answer is the
		// third correct one and alone must show the unlock picture; the count therefore runs over
		// correct answers in all topics, not over answers or topics.
		int[] pictures = {answerAndReturn(main, "2051", true), answerAndReturn(main, "1051", false), 0, 0};
		openTopic(main, "Travel & Nature");
		pictures[2] = answerAndReturn(main, "2061", true);
		pictures[3] = answerAndReturn(main, "1061", true);
		assertEquals(R.drawable.ra_img_correct, pictures[0]);
		assertEquals(R.drawable.ra_answer_wrong, pictures[1]);
		assertEquals(R.drawable.ra_img_correct, pictures[2]);
		assertEquals(R.drawable.ra_img_correct_unlock, pictures[3]);
		YouScoreCollection score = main.app.getStoreYouScore();
		assertEquals(3, score.getCorrect());
		assertEquals(1, score.getWrong());
		assertEquals(4, score.getResults().size());
	}

	@Test
	public void answeredStateAndLastTabSurviveRestart() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		openTopic(main, "Education & Science");
		answerAndReturn(main, "2021", false);
		main.findViewById(R.id.ra_btn_articles).performClick();

		// A new process on the same files (AppHost drops what a process holds in memory).
		main.app.onCreate();
		main.app.getInitDBThread().join();
		main = AppHost.startToMain().get();
		ListView list = openTopic(main, "Education & Science");
		assertTrue(adapter(list) instanceof RAArticlesAdapter);
		main.findViewById(R.id.ra_btn_quizze).performClick();
		assertEquals(2, Util.getQuestionAnwered(2021L).getAnswered());
		// Of the two Education & Science questions, the answered one must come second.
		assertEquals("answered sorted last", "2021", ((QuestionInfo) adapter(list).getItem(1)).getId());
		assertAnswered(row(list, "2021"), R.drawable.ra_btn_incorrect_answer);
		assertEquals("0 of 1 answers correct", label(youScoreRow(main), R.id.lbl_topic_description));
	}

	@Test
	public void youScoreEntryOpensItsScreen() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		openMenuItem(main, "You score");
		Fragment screen = content(main);
		assertTrue(String.valueOf(screen), screen instanceof RANewsFragment);
		assertTrue(StartUpTest.texts(screen.getView()).contains("Bird count in national park"));
	}

	@Test
	public void answerSoundsAreReleasedWhenTheyEnd() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		openTopic(main, "Business");
		answerAndReturn(main, "2031", true);
		answerAndReturn(main, "1031", false);
		List<Integer> sounds = new ArrayList<Integer>();
		for (MediaPlayer player : players) {
			// Only players whose source is one of the two answer sounds are checked, since other
			// players may be created too; each must have reached END and they must appear in
			// answer order.
			if (shadowOf(player).getSourceResId() == R.raw.correct || shadowOf(player).getSourceResId() == R.raw.incorrect) {
				sounds.add(shadowOf(player).getSourceResId());
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
			}
		}
		assertEquals(java.util.Arrays.asList(R.raw.correct, R.raw.incorrect), sounds);
	}

	@Test
	public void newsRowRecycledForUnansweredQuestionOpensNoDetail() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		openTopic(main, "Business");
		answerAndReturn(main, "2031", true);
		ListView list = topicList(main);
		List<QuestionInfo> questions = ((RAQuizzesAdapter) adapter(list)).getMenuInfos();
		RANewsAdapter news = new RANewsAdapter(main, questions, "Business");
		// A news row is first built for the answered question and then recycled for the unanswered
		// one; assertSame confirms the view was reused, and clicking it must leave the topic list
		// in place.
		View row = news.getView(indexOf(questions, "2031"), null, list);
		assertSame(row, news.getView(indexOf(questions, "1031"), row, list));
		row.findViewById(R.id.layout_question_container).performClick();
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(content(main) instanceof RATopicContentFragment);
	}

	/**
	 * Position of the question within the adapter's own list, not counting list headers; throws
	 * when the id is absent.
	 */
	private static int indexOf(List<QuestionInfo> questions, String id) {
		for (int i = 0; i < questions.size(); i++) {
			if (id.equals(questions.get(i).getId())) {
				return i;
			}
		}
		throw new AssertionError(id + " not listed");
	}

	/**
	 * The picture's resource id is read right after the click, before the 3 s idle lets the screen
	 * move on to the detail and back.
	 */
	private int answerAndReturn(RAMainActivity main, String id, boolean right) {
		View row = row(topicList(main), id);
		answer(row, right);
		int picture = shadowOf(((ImageView) row.findViewById(R.id.img_topic_question_correct)).getBackground()).getCreatedFromResId();
		AppHost.idle(Duration.ofSeconds(3));
		main.onBack(null);
		AppHost.idle(Duration.ofSeconds(1));
		return picture;
	}

	/**
	 * The true and false buttons are told apart by their Boolean tag, so the first child tagged
	 * with the wanted value is clicked; a row without one fails with its texts.
	 */
	private static void answer(View row, boolean right) {
		ViewGroup answers = row.findViewById(R.id.layout_btn_topic_answer);
		for (int i = 0; i < answers.getChildCount(); i++) {
			if (Boolean.valueOf(right).equals(answers.getChildAt(i).getTag())) {
				answers.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no answer " + right + " in " + StartUpTest.texts(row));
	}

	/**
	 * Every answer child must hold the answer text view, and the check passes when any child's
	 * background comes from the given drawable.
	 */
	private static void assertAnswered(View row, int background) {
		ViewGroup answers = row.findViewById(R.id.layout_btn_topic_answer);
		List<Integer> backgrounds = new ArrayList<Integer>();
		for (int i = 0; i < answers.getChildCount(); i++) {
			assertNotNull(answers.getChildAt(i).findViewById(R.id.btn_today_answer_a_eng));
			backgrounds.add(shadowOf(answers.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		assertTrue(backgrounds.toString(), backgrounds.contains(background));
	}

	/**
	 * The most recently created player must be in STARTED state; its source resource id tells
	 * which sound an answer played.
	 */
	private int lastPlayedSound() {
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		return shadowOf(player).getSourceResId();
	}

	/** Scrolls the topic list to the question's row, as a user does, and returns it. */
	private static View row(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof QuestionInfo && id.equals(((QuestionInfo) item).getId())) {
				list.setSelection(i);
				AppHost.idle(Duration.ofMillis(50));
				// The loop runs over the wrapped adapter's positions, which already count headers,
				// so only the first visible position is subtracted; position 3 with first visible
				// 2 gives child 1.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError(id + " not listed");
	}

	private static ListView openTopic(RAMainActivity main, String name) {
		openMenuItem(main, name);
		return topicList(main);
	}

	private static ListView topicList(RAMainActivity main) {
		Fragment screen = content(main);
		// Fails with the fragment's description when the content frame does not show a topic
		// content screen.
		assertTrue(String.valueOf(screen), screen instanceof RATopicContentFragment);
		return findList(screen.getView());
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static Fragment content(RAMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void openMenuItem(RAMainActivity main, String name) {
		// The 2 s idle lets the menu load before its entries are searched; the clicked row's view
		// is passed along and is null when that row is out of view.
		AppHost.idle(Duration.ofSeconds(2));
		ListView list = menu(main).getListView();
		int position = menuPosition(list, name);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		AppHost.idle(Duration.ofMillis(500));
	}

	/** The You score row as the menu shows it, scrolled into view. */
	private static View youScoreRow(RAMainActivity main) {
		ListView list = menu(main).getListView();
		int position = menuPosition(list, "You score");
		list.setSelection(position);
		AppHost.idle(Duration.ofMillis(50));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Matches the entry's topic name exactly and throws when no menu entry carries it.
	 */
	private static int menuPosition(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof TopicMenuInfo && name.equals(((TopicMenuInfo) item).getNameTopic())) {
				return i;
			}
		}
		throw new AssertionError(name + " not in menu");
	}

	private static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for the first ListView, returning the view itself when it is one and null
	 * when none is found.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static RATopicMenuFragment menu(RAMainActivity main) {
		return (RATopicMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}
}
