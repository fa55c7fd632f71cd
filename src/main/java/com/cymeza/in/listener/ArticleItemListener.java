/*
 * Opens the detail screen for one article when tapped. It looks up the question tied to the
 * content's node id, under the version currently held by the application, and then swaps that
 * question's RATopicDetailFragment into the main activity.
 */
package com.cymeza.in.listener;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.fragment.RATopicDetailFragment;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.util.Util;

/**
 * @purpose: ArticleItemListener is used for Article Fragment
 * 
 */

public class ArticleItemListener implements View.OnClickListener {
	private ContentInfo contentInfo;
	private String titleHeader;
	private Context context;

	/**
	 * @purpose: constructor ArticleItemListener
	 * @param context
	 * @param contentInfo
	 * @param titleHeader
	 */
	public ArticleItemListener(Context context, ContentInfo contentInfo, String titleHeader) {
		this.contentInfo = contentInfo;
		this.titleHeader = titleHeader;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// The version is read at tap time, so a version change after construction is honoured.
		Integer version = ((RAApplication) context.getApplicationContext()).getVersion();
		QuestionInfo q = Util.getQuestionsByNodeId(version, contentInfo.getNodeId());

		RATopicDetailFragment fragment = new RATopicDetailFragment(context, q, titleHeader);
		switchFragment(fragment, RATopicDetailFragment.TAG);
	}

	/**
	 * @purpose: switchFragment
	 * @param fragment
	 * @param fragmentName
	 */
	private void switchFragment(Fragment fragment, String fragmentName) {
		// The context given to the constructor must be an RAMainActivity, or this cast throws.
		RAMainActivity activity = (RAMainActivity) context;
		activity.setUpContentView(fragment, fragmentName);

	}
}
