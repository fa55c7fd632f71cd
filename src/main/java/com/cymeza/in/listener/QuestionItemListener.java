/*
 * Opens the detail screen for one fixed question, passing on the header text. It is used both as a
 * click listener and directly by AnswerItemListener, which calls onClick with a null view after
 * its answer animation.
 */
package com.cymeza.in.listener;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cymeza.in.RAMainActivity;
import com.cymeza.in.fragment.RATopicDetailFragment;
import com.cymeza.in.lib.model.QuestionInfo;

/**
 * @purpose: QuestionItemListener
 * 
 */

public class QuestionItemListener implements View.OnClickListener {
	private QuestionInfo question;
	private String titleHeader;
	private Context context;
	private int position;

	public QuestionItemListener(Context context, QuestionInfo question, String titleHeader, int position) {
		this.question = question;
		this.titleHeader = titleHeader;
		this.context = context;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		// The view argument is never read, so a null view works.
		RATopicDetailFragment fragment = new RATopicDetailFragment(context, question, titleHeader);
		switchFragment(fragment, RATopicDetailFragment.TAG);

	}

	/**
	 * @purpose: Switch Fragments
	 * @param fragment
	 * @param fragmentName
	 */
	private void switchFragment(Fragment fragment, String fragmentName) {
		// The context must be an RAMainActivity, or this cast throws.
		RAMainActivity activity = (RAMainActivity) context;
		activity.setUpContentView(fragment, fragmentName);
	}

}
