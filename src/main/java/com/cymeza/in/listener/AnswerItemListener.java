/*
 * Handles a tap on one quiz answer, where the tapped view's Boolean tag says whether the answer is
 * right. It first records the result on the question and in the application's stored
 * YouScoreCollection, then saves the score. It also plays a sound and loads the matching result
 * image and animation. Then it animates imgCorrect on a chain of delayed Handler posts. When the
 * chain ends, it hides the image and hands control to a QuestionItemListener, which opens the
 * question's detail screen. startCorrect or startWrong must run before startAnimation, because
 * they set the animation field that it plays.
 */
package com.cymeza.in.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.lib.AnswerType;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.model.YouScoreCollection;
import com.cymeza.in.util.Util;
import com.cymeza.in.util.WebtrendsUtil;

/**
 * @purpose: AnswerItemListener ---> Are used for question Detail.
 * 
 */

public class AnswerItemListener implements View.OnClickListener {
	private ImageView imgCorrect;
	/**
	 * Reloaded by startCorrect or startWrong on every tap, and null until the first tap, so
	 * onClick only animates when it is set.
	 */
	private Animation animation;
	private Context context;
	/**
	 * Built once in the constructor for the same question, and fired with a null view after the
	 * animation to show the question's detail.
	 */
	private QuestionItemListener listener = null;
	private QuestionInfo q;
	private ArrayAdapter<QuestionInfo> adapter;
	/** Each answer sound gets its own player, released once the sound ends. */
	private static final MediaPlayer.OnCompletionListener releaseSound = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * @purpose: Constructor
	 */
	public AnswerItemListener(Context context, ArrayAdapter<QuestionInfo> adapter, QuestionInfo q, ImageView imgCorrect, LinearLayout container, String titleHeader, int position) {
		this.imgCorrect = imgCorrect;
		this.context = context;
		this.q = q;
		this.adapter = adapter;

		// The container parameter is not kept; only the header and position go to the detail
		// delegate.
		listener = new QuestionItemListener(context, q, titleHeader, position);
	}

	/**
	 * @purpose: stopAnimation for when user choose answer
	 */
	private void stopAnimation() {
		// Worked timing from the click at t=0: the animation is cancelled at 1000 ms, the detail
		// screen opens at 2000 ms, and hideImage makes the image GONE at 4000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (AnswerItemListener.this.animation != null) {
					AnswerItemListener.this.animation.cancel();
				}
				AnswerItemListener.this.imgCorrect.clearAnimation();
				handler.postDelayed(new Runnable() {
					public void run() {
						AnswerItemListener.this.hideImage();
						// QuestionItemListener.onClick never reads its view, so passing null is
						// accepted.
						AnswerItemListener.this.listener.onClick(null);

						try {
							this.finalize();
						} catch (Throwable e) {

							e.printStackTrace();
						}
					}
				}, 1000L);
			}
		}, 1000L);
	}

	/**
	 * @purpose: startAnimation for when user choose answer
	 */
	private void startAnimation() {
		// The image must be visible before the animation starts, or nothing is seen.
		this.imgCorrect.setVisibility(View.VISIBLE);
		this.imgCorrect.startAnimation(this.animation);

		stopAnimation();
	}

	/**
	 * @purpose: hideImage if anwser has been chosen by user
	 */
	private void hideImage() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				AnswerItemListener.this.imgCorrect.setVisibility(View.GONE);

				try {
					this.finalize();
				} catch (Throwable e) {

					e.printStackTrace();
				}
			}
		}, 2000L);
	}

	/**
	 * @purpose: On Click
	 */
	@Override
	public void onClick(View v) {

		// Each answer view must carry a non-null Boolean tag, because the if below unboxes it.
		Boolean isCorrect = (Boolean) v.getTag();
		
		 String appName = context.getResources().getString(R.string.app_data_source_name);
		
		Drawable drawable = null;
		
		if (isCorrect) {
			drawable = startCorrect();
			WebtrendsUtil.onInstanceClick(appName, "Correct");
		} else {
			drawable = startWrong();
			WebtrendsUtil.onInstanceClick(appName, "Incorrect");
		}

		// The drawable is set only after startCorrect or startWrong, since those first clear the
		// background.
		imgCorrect.setBackgroundDrawable(drawable);
		imgCorrect.requestFocus();
		if (animation != null) {
			// Fill-after keeps the last animation frame on screen until stopAnimation clears it.
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			startAnimation();
			// Rebinds the list so that rows reflect the answered state just stored on the
			// question.
			adapter.notifyDataSetChanged();
		}
		

	}

	/**
	 * @purpose: if anwser is wrong.
	 */
	private Drawable startWrong() {
		Drawable drawable = Util.getDrawables(context, R.drawable.ra_answer_wrong);
		imgCorrect.setBackgroundDrawable(null);
		animation = AnimationUtils.loadAnimation(context, R.anim.ra_anim_answer_wrong);
		// Each tap creates a new player; releaseSound frees it when playback ends.
		MediaPlayer player = MediaPlayer.create(context, R.raw.incorrect);
		player.setOnCompletionListener(releaseSound);
		player.start();

		addWrongToStore(q);
		return drawable;
	}

	/**
	 * @purpose: if anwser is right.
	 */
	private Drawable startCorrect() {
		// The answer is stored before the count is read, so the count below already includes it.
		addCorrectToStore(q);

		int answeredNumber = ((RAApplication) context.getApplicationContext()).getStoreYouScore().getCorrect();
		int imgResourceId = R.drawable.ra_img_correct;
		// Worked example: a stored count of 3 or 6 picks the unlock image, while a count of 1, 2
		// or 4 keeps the plain image.
		if ((answeredNumber > 0) && ((answeredNumber % 3) == 0)) { // every third
																	// correct answer
																	// shows the
																	// unlock image
			imgResourceId = R.drawable.ra_img_correct_unlock;
		}
		Drawable drawable = Util.getDrawables(context, imgResourceId);
		imgCorrect.setBackgroundDrawable(null);
		animation = AnimationUtils.loadAnimation(context, R.anim.ra_anim_answer_correct);
		MediaPlayer player = MediaPlayer.create(context, R.raw.correct);
		player.setOnCompletionListener(releaseSound);
		player.start();
		return drawable;
	}

	/**
	 * Marks the question right and appends it to the results. It then bumps the correct counter,
	 * persists the score, records the reply, and refreshes the score shown by the main activity.
	 */
	private void addCorrectToStore(QuestionInfo q) {
		// 1 = answered correctly
		q.setAnswered(AnswerType.RIGHT.getValue());

		RAApplication app = (RAApplication) context.getApplicationContext();

		YouScoreCollection youScore = app.getStoreYouScore();

		youScore.getResults().add(q); // add the answered question
		youScore.setCorrect(youScore.getCorrect() + 1);

		app.saveYouScore(youScore); // save the youscore

		Util.setQuestionReplies(q); // adding to replies;

		// update youscore

		if (context.getClass().getSimpleName().equalsIgnoreCase(RAMainActivity.class.getSimpleName())) {
			// The cast is reached only when the context's simple class name matches
			// RAMainActivity, ignoring case; any failure from updateScore is swallowed.
			RAMainActivity activity = (RAMainActivity) context;

			try {
				activity.updateScore();

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Mirrors addCorrectToStore, except that it marks the answer wrong and bumps the wrong
	 * counter.
	 */
	private void addWrongToStore(QuestionInfo q) {
		// 2 = answered wrongly
		q.setAnswered(AnswerType.WRONG.getValue());

		RAApplication app = (RAApplication) context.getApplicationContext();

		YouScoreCollection youScore = app.getStoreYouScore();

		youScore.getResults().add(q); // add the answered question
		youScore.setWrong(youScore.getWrong() + 1);

		app.saveYouScore(youScore); // save the youscore

		Util.setQuestionReplies(q); // adding to replies;

		if (context.getClass().getSimpleName().equalsIgnoreCase(RAMainActivity.class.getSimpleName())) {
			RAMainActivity activity = (RAMainActivity) context;

			try {
				activity.updateScore();

			} catch (Exception e) {
			}
		}

	}
}
