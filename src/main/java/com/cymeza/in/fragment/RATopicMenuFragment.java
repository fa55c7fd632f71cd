/*
 * Builds the slide-out topic menu, a list in three sections filled from resource arrays, and opens
 * a screen for the tapped topic. News, camera, score and festival topics open their own fragments.
 * Other topics get a CollectionTopicContent of articles, questions, vocabulary and media, cached
 * in a static map per app version and per menu item, and reloaded according to the app's
 * force-load setting. updateTooltipPopup runs a three-step tooltip tour over menu items, each
 * step's dismissal starting the next.
 */
package com.cymeza.in.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.adapter.RASepTopicMenuAdapter;
import com.cymeza.in.adapter.RATopicMenuAdapter;
import com.cymeza.in.lib.ForceLoadType;
import com.cymeza.in.lib.ResourcesType;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.TopicMenuInfo;
import com.cymeza.in.lib.ui.RAHeaderListView;
import com.cymeza.in.lib.ui.RAQuickAction;
import com.cymeza.in.util.Util;
import com.cymeza.in.util.WebtrendsUtil;
import com.cymeza.in.view.CollectionTopicContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RATopicMenuFragment extends ListFragment {

	/**
	 * Static cache shared by all instances: app version, then menu item, then loaded topic
	 * content; the menu object itself is the inner key.
	 */
	static Map<Integer, Map<TopicMenuInfo, CollectionTopicContent>> collections;
	private RAMainActivity activity;
	private RAHeaderListView listView;
	private LayoutInflater inflater;
	private RAApplication app;
	private RAQuickAction quickAction;

	/**
	 * Tooltip steps passed to updateTooltipPopup; NONE ends the tour.
	 */
	public static final int TOOLTIP_NONE = -1;
	public static final int TOOLTIP_STEP1 = 0;
	public static final int TOOLTIP_STEP2 = 1;
	public static final int TOOLTIP_STEP3 = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return inflater.inflate(R.layout.ra_topic_menu_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the layout's list to be an RAHeaderListView.
		listView = (RAHeaderListView) getListView();
		activity = (RAMainActivity) getActivity();
		app = (RAApplication) activity.getApplication();
		View copyRight = inflater.inflate(R.layout.ra_topic_menu_copy_item, null);
		// Footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(copyRight);

		// Create a custom SeparatedListAdapter
		RASepTopicMenuAdapter adapter = getAdapters();

		// custom header list
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.ra_topic_menu_header,
				(ViewGroup) getActivity().findViewById(R.id.root), false);
		listView.setPinnedHeaderView(header);

		// Set adapter to list
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		listView.setDividerHeight(0);

		// Created here, so updateTooltipPopup must not run before onActivityCreated.
		quickAction = new RAQuickAction(getActivity());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TopicMenuInfo menu = (TopicMenuInfo) l.getAdapter().getItem(position);
		String title = "";
		Fragment newContent = null;
		String appName = getResources().getString(R.string.app_data_source_name);

		if (menu == null) {
			title = getResources().getString(R.string.ra_fragment_header_about);
			newContent = new RAAboutFragment();
			switchFragment(newContent, RAAboutFragment.TAG);
			WebtrendsUtil.onInstanceScreenView(appName, title);
			return; // return here so the screen view is not tracked twice
		}

		if (menu.getTopicType() == TopicType.NEWS) {
			title = getResources().getString(R.string.menu_item_today);
			newContent = new RANewsFragment(getActivity(), title);
		} else if (menu.getTopicType() == TopicType.CAMERA) {
			title = getResources().getString(R.string.cam_header_title_choose_scence);
			newContent = new RAImageCaptureFragment(title);
		} 
		else if(menu.getTopicType() == TopicType.YOU_SCORE){
			title = getResources().getString(R.string.menu_item_today);
			newContent = new RANewsFragment(getActivity(), title);
		}
		else if(menu.getTopicType() == TopicType.OZFEST){
			title = getResources().getString(R.string.menu_item_hint_oz_fest);
			newContent = new RAOZFestFragment(getActivity(), title);
		}
		else {
			Integer version = ((RAApplication) getActivity()
					.getApplication()).getVersion();

			if (collections == null) {
				collections = new HashMap<Integer, Map<TopicMenuInfo, CollectionTopicContent>>();

			}
			// Any other version is dropped, so the cache holds at most one version at a time.
			if (!collections.containsKey(version)) {
				collections.clear(); // new version -> clear the old cached collections
			}

			// Reloads when nothing is cached for this item, when the app's force-load setting is
			// ALWAYS or FULL_CONTENT, or when the cached entry's own setting is not DISABLE. The
			// containsKey test short-circuits before get(menu) is dereferenced.
			if (collections.get(version) == null
					|| !collections.get(version).containsKey(menu)
					|| collections.get(version).size() == 0
					|| app.getForceLoadContent() == ForceLoadType.ALWAYS
							.getValue() || app.getForceLoadContent() == ForceLoadType.FULL_CONTENT.getValue()
					|| collections.get(version).get(menu).getForceLoad() != ForceLoadType.DISABLE
							.getValue()) {

				CollectionTopicContent content = new CollectionTopicContent();
				content.setInfo(menu);
				// Versions are recomputed first because each query below reads app.getVersions().
				app.setVersions(Util.getVersionsByHistory(
						app.getHistoryDateCount(), app.getMaxFeedNumber()));
				content.setContents(Util.getListArticlesByTopics(
						app.getVersions(), menu.getTopicType(),
						app.getDeviceSystemLanguage()));
				content.setQuestions(Util.getQuestionsByKey(app.getVersions(),
						menu.getTopicType()));
				content.setVocaburaries(Util.getRelatedContentByResource(
						app.getVersions(), content.getInfo().getTopicType(),
						ResourcesType.ELLS, app.getDeviceSystemLanguage()));
				content.setAudioAndvideos(Util.getRelatedContentByResource(
						app.getVersions(), content.getInfo().getTopicType(),
						ResourcesType.VIDEOS, app.getDeviceSystemLanguage()));

				Map<TopicMenuInfo, CollectionTopicContent> maps = collections.get(version);
				if (maps == null) {
					maps = new HashMap<TopicMenuInfo,CollectionTopicContent>();
				}
				
				// FULL_CONTENT becomes DISABLE after one load and ALWAYS is kept. For example,
				// FULL_CONTENT stores DISABLE on the content, so the next tap on this item with
				// the same version uses the cache.
				if(app.getForceLoadContent() == ForceLoadType.FULL_CONTENT.getValue() || 
						app.getForceLoadContent() == ForceLoadType.DISABLE.getValue()){
					app.setForceLoadContent(ForceLoadType.DISABLE.getValue());
				}
				
				content.setForceLoad(app.getForceLoadContent());
				maps.put(menu, content);
				collections.put(version, maps);
			}
		
			CollectionTopicContent currentContent = collections.get(version).get(menu);				
			// Sorted each time the topic is opened, including when the content comes from the
			// cache.
			currentContent.sortQuestion();
			

			newContent = new RATopicContentFragment(getActivity(),
					currentContent);
		}

		if (newContent != null) {
			switchFragment(newContent, "");
			WebtrendsUtil.onInstanceScreenView(appName, title);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void updateScore() {
		// listView is set in onActivityCreated, so this must come after it.
		RASepTopicMenuAdapter adapter = (RASepTopicMenuAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Switch a fragment other with new fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment, String title) {
		// The fragment may already be detached from its activity.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof RAMainActivity) {
			RAMainActivity ra = (RAMainActivity) getActivity();
			ra.setUpContentView(fragment, title);
		}
	}
	
	private RASepTopicMenuAdapter getAdapters(){
		RASepTopicMenuAdapter adapter = new RASepTopicMenuAdapter(getActivity());

		// Three sections: top items, the main topic list and the bottom score item with its own
		// row layout.
		RATopicMenuAdapter[] adapters = new RATopicMenuAdapter[3];
		// top item
		List<TopicMenuInfo> topTopicMenu = getTopicMenus(R.array.topics_top,
				R.array.topics_hint_top, R.array.topics_icon_top);
		// Entry 1 of the top list is treated as the camera item, so topics_top needs at least two
		// entries.
		TopicMenuInfo camera = topTopicMenu.get(1);
		camera.setHint2(getString(R.string.aussiegram_hint2));
		adapters[0] = new RATopicMenuAdapter(getActivity(), topTopicMenu, R.layout.ra_topic_menu_item);
		adapters[1] = new RATopicMenuAdapter(getActivity(), getTopicMenus(R.array.topics, R.array.topics_hint,
				R.array.topics_icon), R.layout.ra_topic_menu_item);
		
		adapters[2] = new RATopicMenuAdapter(getActivity(), getTopicMenus(R.array.topics_bottom,
				R.array.topics_hint_bottom, R.array.topics_icon_bottom), R.layout.ra_topic_menu_you_score);

		// Add topics section

		String header = getResources().getString(R.string.menu_item_header);
		// Only the middle section gets a title string; the other two get placeholder labels.
		String[] headers = { "NO_HEADER_1", header, "NO_HEADER_2" };

		for (int i = 0; i < headers.length; i++) {
			adapter.addSection(headers[i], adapters[i]);
		}
		
		return adapter;
	}

	/**
	 * The three arrays are read by the same index, so the hint and icon arrays must be at least as
	 * long as the topic array.
	 */
	private List<TopicMenuInfo> getTopicMenus(int topics, int topicHint, int topicImg) {
		List<TopicMenuInfo> menus = null;

		Locale defLocale = Locale.getDefault();
		String[] topic = getResources().getStringArray(topics);
		TypedArray topicImgs = getResources().obtainTypedArray(topicImg);

		String[] _topicHint = getResources().getStringArray(topicHint);
		String[] topicHints = _topicHint;
		RAApplication app = (RAApplication) getActivity().getApplicationContext();
		
		Locale antherLocale = app.getAltLocale();
		// When English is checked, the default language is switched to the alternate locale just
		// to read the topic names, which become the descriptions, and is then switched back.
		if(app.isCheckLanguageEn()){
			app.changeDefaultLanguage(antherLocale);
			topicHints = getResources().getStringArray(topics);
			app.changeDefaultLanguage(defLocale);
		}

		TopicMenuInfo menu = null;
		TopicType topicType;

		menus = new ArrayList<TopicMenuInfo>();
		for (int i = 0; i < topic.length; i++) {
			menu = new TopicMenuInfo();

			// The type is always parsed from the hints in the current locale, never from the
			// swapped array.
			topicType = TopicType.fromString(_topicHint[i]);

			menu.setIdTopic(topicType.getId());
			menu.setNameTopic(topic[i]);
			menu.setDescTopic(topicHints[i]); // topicHints is another
			// -1 when the icon array has no resource at this index.
			menu.setResIconTopic(topicImgs.getResourceId(i, -1));
			menu.setTopicType(topicType);
			menus.add(menu);
		}
		// TypedArray must be recycled after use.
		topicImgs.recycle();
		return menus;
	}


	public RAHeaderListView getListContainer() {
		return listView;
	}
	
	/**
	 * NONE closes the popup and unlocks the list. STEP1 anchors on the first top item on the
	 * Chinese version, else the first main item. STEP2 anchors on the fourth main item and STEP3
	 * on the camera item. An unknown index gets empty text and no anchor.
	 */
	public void updateTooltipPopup(final int index) {
		RASepTopicMenuAdapter adapter = (RASepTopicMenuAdapter) listView.getAdapter();
		List<RATopicMenuAdapter> adapters = adapter.getTopicMenuAdapters();

		ImageView popupContainer = null;
		String strContent = "";
		String strStep = "";
		String strTitle = "";

		Resources r = getActivity().getResources();
		if (index == TOOLTIP_NONE) {
			quickAction.dismiss();

			listView.setEnabled(true);
			listView.setScrollContainer(true);
			return;
		}

		if (index == TOOLTIP_STEP1) {
			if (app.isChineseVersion()) {
				popupContainer = adapters.get(0).getPopupItemContainer(0);
			} else {
				popupContainer = adapters.get(1).getPopupItemContainer(0);
			}
			strContent = String.format("%s", r.getString(R.string.ra_tooltip_welcome));
			strStep = r.getString(R.string.ra_tooltip_step_1);
			strTitle = r.getString(R.string.ra_tooltip_next);
		}
		else if (index == TOOLTIP_STEP2) {
			popupContainer = adapters.get(1).getPopupItemContainer(3);
			strContent = String.format("%s", r.getString(R.string.ra_tooltip_listening));
			strStep = r.getString(R.string.ra_tooltip_step_2);
			strTitle = r.getString(R.string.ra_tooltip_next);
		} 
		else if (index == TOOLTIP_STEP3) {
			popupContainer = adapters.get(0).getPopupItemContainer(1);
			strContent = String.format("%s", r.getString(R.string.ra_tooltip_aussiegram));
			strStep = r.getString(R.string.ra_tooltip_step_3);
			strTitle = r.getString(R.string.ra_tooltip_start);
		}
		
		quickAction.setContent(strContent, strStep, strTitle, index == TOOLTIP_STEP3);
		// Dismissing step 1 opens step 2, and dismissing step 2 opens step 3 and unlocks the list;
		// step 3 ends the chain.
		quickAction.setOnDismissListener(new RAQuickAction.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(index == TOOLTIP_STEP1){
					updateTooltipPopup(TOOLTIP_STEP2);
				} else if(index == TOOLTIP_STEP2){
					updateTooltipPopup(TOOLTIP_STEP3);
					listView.setEnabled(true);
					listView.setScrollContainer(true);
				}
			}
		});
		
		// Shown only while the slide menu is open and an anchor exists.
		if (popupContainer != null && activity.getSlideLayout().isMenuShowing()) {
			quickAction.show(popupContainer);
		}
	}
}
