/*
 * Shows an ArticleCollection's results in an RAListView inside the topic layout, with the title
 * placed in the action bar through RABaseFragment. The collection and both titles come from the
 * constructor, or, after the system recreates the fragment, from the bundle written by
 * onSaveInstanceState and read back in onCreate. onCreateView builds the list, then its adapter;
 * onResume re-sorts the results through ArticleHelper when an article was read after the fragment
 * last resumed.
 */
package com.cymeza.in.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cymeza.in.ArticleHelper;
import com.cymeza.in.R;
import com.cymeza.in.adapter.RAArticlesAdapter;
import com.cymeza.in.lib.model.ArticleCollection;
import com.cymeza.in.lib.ui.RAListView;

/**
 * Display list of articles
 * 
 */
public class RAArticleFragment extends RABaseFragment {

	public static final String TAG = RAArticleFragment.class.getSimpleName();
	private static final String RALATED_CONTENT_TITLE = "ra_ralated_content_title";
	private static final String GROUP_CONTENT_TITLE = "ra_ralated_sroup_content_title";
	private RAListView listArticles;
	private FrameLayout container;
	private RAArticlesAdapter adapter;
	private ArticleCollection collection;
	private String titleHeader;
	private String subTitleHeader;
	/**
	 * Time of the last onCreate or onResume; a later read time from ArticleHelper means the list
	 * needs sorting.
	 */
	private long lastTimeIKNowUserReadArtical;

	/**
	 * Used when the system recreates the fragment. The fields then come from the saved bundle.
	 */
	public RAArticleFragment() {
	}

	public RAArticleFragment(ArticleCollection collection, String titleHeader, String subTitleHeader) {
		super();
		this.titleHeader = titleHeader;
		this.subTitleHeader = subTitleHeader;
		this.collection = collection;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

		// An empty title with titleHeader as the subtitle selects RABaseFragment's back-button
		// header whenever titleHeader is not null.
		super.onCreateView("", titleHeader, false);

		View content = inflater.inflate(R.layout.ra_topic_content_layout, null);

		container = (FrameLayout) content.findViewById(R.id.ra_topic_container);

		// The list must exist before initData gives it an adapter.
		initListView();
		initData();
		return content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastTimeIKNowUserReadArtical = System.currentTimeMillis();
		// Only restores from the bundle when no collection was passed in. The keys match those
		// written in onSaveInstanceState. Read here, as a recreated fragment waiting in the back
		// stack gets no onCreateView before its state is saved again.
		if (collection == null && savedInstanceState != null) {
			collection = (ArticleCollection) savedInstanceState.getSerializable(TAG);
			titleHeader = savedInstanceState.getString(RALATED_CONTENT_TITLE);
			subTitleHeader = savedInstanceState.getString(GROUP_CONTENT_TITLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(TAG, collection);
		outState.putString(RALATED_CONTENT_TITLE, titleHeader);
		outState.putString(GROUP_CONTENT_TITLE, subTitleHeader);
	}

	private void initListView() {
		listArticles = new RAListView(getActivity());
		listArticles.setFootter(getResources().getInteger(R.integer.ra_topic_list_footter_h));
		listArticles.setHeader(getResources().getInteger(R.integer.ra_topic_list_header_h));
		listArticles.setDivider(getResources().getDimensionPixelSize(R.dimen.ra_divider_h));
		container.addView(listArticles, listArticles.getParams());
	}

	private void initData() {
		// sortDataAgainIfNeed later passes this same result list to ArticleHelper and then
		// notifies this adapter.
		adapter = new RAArticlesAdapter(getActivity(), collection.getResults(), subTitleHeader);
		listArticles.setAdapter(adapter);
		listArticles.setFooterDividersEnabled(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		sortDataAgainIfNeed();
		// Stamped after sorting, so a read already handled does not cause another sort on the next
		// resume.
		lastTimeIKNowUserReadArtical = System.currentTimeMillis();
	}

	private void sortDataAgainIfNeed() {
		// Returns when onCreateView has not built the list, since the adapter is created with it.
		if(listArticles == null) {
			return;
		}
		if (doesUserHaveJustReadAnArtical()) {
			ArticleHelper.getInstance().sortArticles(collection.getResults());
			adapter.notifyDataSetChanged();
		}
	}

	private boolean doesUserHaveJustReadAnArtical() {
		long readTime = ArticleHelper.getInstance().getLastReadArticleTime();
		// Strictly later: a read stamped in the same millisecond as the last resume does not
		// trigger a sort.
		return (readTime > lastTimeIKNowUserReadArtical);
	}
}
