/*
 * Shows one question's lead article in English or in the app's own language (Chinese on the
 * Chinese version, otherwise Indonesian), with a bottom panel for sharing and switching language.
 * The constructor builds a CollectionContentDetail for the question and marks both lead contents
 * read. onCreateView builds the detail view, the media view and the panel. onResume chooses the
 * language and calls setViewAndData, which fills both views. Toggle taps go through onToggleClick
 * and back into setViewAndData. onPause stores the shown language so the next onResume reopens in
 * it.
 */
package com.cymeza.in.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cymeza.in.ArticleHelper;
import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.ui.RAShareNavi;
import com.cymeza.in.lib.util.Sharing;
import com.cymeza.in.lib.util.StringUtil;
import com.cymeza.in.util.ShareUtil;
import com.cymeza.in.util.WebtrendsUtil;
import com.cymeza.in.view.CollectionContentDetail;
import com.cymeza.in.view.TopicDetailView;
import com.cymeza.in.view.TopicVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RATopicDetailFragment extends RABaseFragment implements RAShareNavi.NavigationListener {
	public static final String TAG = RATopicDetailFragment.class.getSimpleName();
 
	/**
	 * Static, so it is shared by every instance and keyed by question id; the constructor swaps in
	 * an empty map, so it holds only the question built last.
	 */
	private static Map<String, CollectionContentDetail> collections;
	private RAMainActivity activity;
	private CollectionContentDetail contentDetail;
	private RAApplication app;
	private TopicDetailView detailView;
	private RAShareNavi navigation;
	/**
	 * Language shown at the last pause or restore; stays null until then, which is how onResume
	 * tells a first display from a return.
	 */
	private LanguageType currLanguageType;
	private TopicVideoView mediaView;
	private View view;
	private String topicSubTitle;

	/**
	 * Used when the fragment is recreated; contentDetail stays null here and is restored in
	 * onCreate.
	 */
	public RATopicDetailFragment() {

	}

	/**
	 * Creates the detail fragment for the given question.
	 * 
	 * @param context
	 * @param question
	 * @param topicTitle
	 */
	public RATopicDetailFragment(Context context, QuestionInfo question,
			String topicTitle) {
		// Must come first: getAppLanguage below reads app.
		app = (RAApplication) context.getApplicationContext();
		if (collections == null){
			collections = new HashMap<String, CollectionContentDetail>();
		}
		// make sure clear others topic detail
		collections = new HashMap<String, CollectionContentDetail>();
		// The map was emptied just above, so a new detail is built and cached on each
		// construction.
		if (!collections.containsKey(question.getId())) {
			contentDetail = new CollectionContentDetail();
			contentDetail.setQuestion(question);
			contentDetail.setLanguageType(getAppLanguage());
			contentDetail.initData(app.getDeviceSystemLanguage());
			collections.put(question.getId(), contentDetail);
		}

		contentDetail = collections.get(question.getId());

		contentDetail.setTopicTitle(topicTitle);
		// Both the English and the alternate lead content are marked read at construction,
		// whichever one is later shown.
		ArticleHelper.getInstance().markReadTime(
				question.getLeadRelatedContentEng());
		ArticleHelper.getInstance().markReadTime(
				question.getLeadRelatedContentAlt());
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// After recreation the no-argument constructor leaves contentDetail null, so it is taken
		// from the bundle written in onSaveInstanceState under TAG, with the language it showed.
		// Read here, as a recreated fragment waiting in the back stack gets no onCreateView before
		// its state is saved again.
		if (contentDetail == null && state != null) {
			contentDetail = (CollectionContentDetail) state
					.getSerializable(TAG);
			currLanguageType = contentDetail.getLanguageType();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup group, final Bundle state) {
		activity = (RAMainActivity) getActivity();
		app = (RAApplication) activity.getApplication();
		// Inflated with no parent, so any layout params on the root element in the layout file are
		// not applied.
		view = inflater.inflate(R.layout.ra_topic_content_detail, null);
		detailView = new TopicDetailView(activity, view, this);
		mediaView = new TopicVideoView(activity, view, this);

		// Must run after view is set and before onResume, which uses navigation.
		setPanelNavigation();
		ContentInfo currInfo = getCurrentDisplayContent();
		if (topicSubTitle == null && currInfo != null) {
			topicSubTitle = currInfo == null ? "" : currInfo.getTitle();
		}
		super.onCreateView("", contentDetail.getTopicTitle(), false);
		return view;
	}
 
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops playback when the view goes away; the media player check comes before isPlaying.
		if (mediaView != null && mediaView.getMediaPlayer() != null
				&& mediaView.isPlaying()) {
			mediaView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		LanguageType defaultLangType = getAppLanguage();

		// currLanguageType is only set in onPause or from the saved state, so null means this is the
		// first resume of this fragment.
		if (currLanguageType == null) {
			contentDetail.setLanguageType(defaultLangType);
			if (app.isCheckLanguageEn()) {
				// Instead of filling the view here, a tap on the toggle is simulated, so the
				// display depends on what that tap triggers.
				navigation.getTgbOnOff().performClick();
			} else {
				setViewAndData(contentDetail.getLanguageType());
				// The toggle is checked only when the shown language is not the app's own; for
				// example, ENGLISH on the Chinese version gives checked.
				navigation.getTgbOnOff().setChecked(
						contentDetail.getLanguageType() != defaultLangType);
			}
		} else {
			setViewAndData(contentDetail.getLanguageType());
			navigation.getTgbOnOff().setChecked(
					contentDetail.getLanguageType() != defaultLangType);
		}
	}

	/**
	 * Chinese on the Chinese version, Indonesian otherwise; the toggle's unchecked state maps to
	 * this language.
	 */
	private LanguageType getAppLanguage() {
		LanguageType defaultLangType = LanguageType.INDO;
		if (app.isChineseVersion()) {
			defaultLangType = LanguageType.CHINESE;
		}
		return defaultLangType;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stored so that the next onResume skips the first-display branch and reopens in this
		// language.
		currLanguageType = contentDetail.getLanguageType();
	} 
	 

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate by the same key.
		outState.putSerializable(TAG, contentDetail);
	} 

	@Override
	public void onShareClick() {
		try {
			// Uses the device system language, not the language on screen, so the shared text may
			// differ from what is displayed. Without that version, the one on screen is shared.
			ContentInfo currInfo = getCurrentDisplayContentWithDefaultSystemLanguage();			
			if (currInfo == null) {
				currInfo = getCurrentDisplayContent();
			}
			
			String chooserTitle = getResources().getString(R.string.ra_share_chooser_text);
			String appLinkShare = getResources().getString(R.string.app_download_text_en);
			String appLinkShareShort = getResources().getString(R.string.app_download_text);
			if(app.isChineseVersion()){
				appLinkShare = String.format(appLinkShare, ShareUtil.loadLinkShare(getActivity(), "ra_share_url", LanguageType.CHINESE));
			}else{
				appLinkShare = String.format(appLinkShare, ShareUtil.loadLinkShare(getActivity(), "ra_share_url", LanguageType.INDO));
			}
			
			String disclaimerText = getResources().getString(R.string.ra_article_disclaimer);

			// The image is embedded as HTML at a fixed width of 300px.
			String imgHtml = String.format("<p><b><img src='%s' width='300px'></b></p>", currInfo.getImage());
			// Shared title has the form "article title // short download text".
			String title = String.format("%s // %s", currInfo.getTitle(), appLinkShareShort);
			// Body is the image paragraph, then the teaser, a space and the full text.
			String content = new StringBuilder(imgHtml).append(currInfo.getTeaser()).append(" ").append(currInfo.getText()).toString();
			
			// Long download text is formatted with a link chosen by the device system language.
			String appLinkShareIndo = getString(R.string.app_download_text_long, ShareUtil.loadLinkIndoShare(getActivity(), "ra_share_url", app.getDeviceSystemLanguage()));

			// Subject is the article URL with one host string replaced by another.
			String subject = currInfo.getUrl().replace("old-news.example", "new-news.example");

			 				
			content = String.format("%s<p>%s", content, appLinkShareIndo);
			Sharing.startDialogShareViaText(activity, chooserTitle,
					subject, currInfo.getTitle(), content, title, disclaimerText);

			WebtrendsUtil.onInstanceClick(getResources().getString(R.string.app_data_source_name), "article share");
		} catch(Exception e){
			Log.e(TAG, StringUtil.convertStackTraceToString(e));
		}
	}	

	@Override
	public void onToggleClick(boolean checked) {
		// Checked means English; unchecked returns to the app's own language.
		contentDetail.setLanguageType(checked ? LanguageType.ENGLISH
				: getAppLanguage());
		setViewAndData(contentDetail.getLanguageType());

	}

	private void setPanelNavigation() {
		FrameLayout contentView = (FrameLayout) view
				.findViewById(R.id.layout_topic_content_detail);
		// The panel's height comes from a dimension resource, and getLayoutParams pins it to the
		// bottom of the content frame.
		navigation = new RAShareNavi(activity, getResources()
				.getDimensionPixelSize(R.dimen.ra_panel_tab_bottom_h));
		contentView.addView(navigation, getLayoutParams());
		navigation.setTabListener(this);
	}

	/**
	 * Picks which lead content id to show. With both ids present, the toggle is shown and l_type
	 * decides; a type that is neither English nor the app language leaves Idlead empty. With only
	 * one present, the toggle is hidden and the stored language is forced to match, overriding
	 * l_type: for example, only an English lead with l_type INDO sets ENGLISH. With neither
	 * present, the views are not filled.
	 */
	private void setViewAndData(LanguageType l_type) {
		QuestionInfo question = contentDetail.getQuestion();
		List<String> topics = question.getTopics();		
		String enContent = question.getLeadRelatedContentEng();
		String cnContent = question.getLeadRelatedContentAlt();

		boolean hasEnContent = enContent != null && !enContent.isEmpty();
		boolean hasCnContent = cnContent != null && !cnContent.isEmpty();

		String Idlead = "";
		String appName = getResources().getString(R.string.app_data_source_name);
		if (hasEnContent && hasCnContent) {
			navigation.showToggle();

			if (l_type == LanguageType.ENGLISH) {
				Idlead = enContent;
				WebtrendsUtil.onInstanceClick(appName, "Article view ENGLISH");
			} else if (l_type == getAppLanguage()) {
				Idlead = cnContent;
				WebtrendsUtil.onInstanceClick(appName, "Article view ALT");
			}
		} else {
			navigation.hideToggle();
			if (hasEnContent) {
				Idlead = enContent;
				contentDetail.setLanguageType(LanguageType.ENGLISH);
				WebtrendsUtil.onInstanceClick(appName, "Article view ENGLISH");
			} else if (hasCnContent) {
				Idlead = cnContent;
				contentDetail.setLanguageType(getAppLanguage());
				WebtrendsUtil.onInstanceClick(appName, "Article view ALT");
			}
		}
		// Nothing to show, so the views keep their earlier content.
		if (Idlead == null || Idlead.isEmpty()) {
			return;
		}

		// Looked up after the language may have been overwritten above; missing content becomes a
		// blank item so the views get empty strings.
		ContentInfo currInfo = getCurrentDisplayContent();
		if (currInfo == null) {
			currInfo = new ContentInfo();
			currInfo.setTeaser("");
			currInfo.setTitle("");
			currInfo.setText("");
		}
		detailView.initData(currInfo, getAltTitle(), getEnglishTitle());
		detailView.initRelatedVocab(contentDetail.getVocabs());
		detailView.initRelatedContent(contentDetail, topics, Idlead);
		mediaView.initData(currInfo.getImage(), currInfo.getVideo());

		refreshQuetionImage();
	}
	
	/**
	 * Requests a new layout of the question image after a short delay.
	 */
	private void refreshQuetionImage(){
		// The Handler uses the calling thread's looper; the 100 ms wait gives time for the image
		// view's first layout before another is requested.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The fragment may be detached by the time this runs.
				if (getActivity() != null && mediaView != null) {
					mediaView.getImgQuestion().requestLayout();
				}
			}
		}, 100);
	}

	/**
	 * Looks up the alternate lead content's title by its id, or returns "" when that content is
	 * not loaded.
	 */
	private String getAltTitle() {

		String title = "";
		ContentInfo cInfo = contentDetail.getContentInfos().get(
				contentDetail.getQuestion().getLeadRelatedContentAlt());
		if (cInfo != null) {
			title = cInfo.getTitle();
		}
		return title;
	}

	/**
	 * Same lookup for the English lead content; "" when absent.
	 */
	private String getEnglishTitle() {

		String title = "";
		ContentInfo cInfo = contentDetail.getContentInfos().get(
				contentDetail.getQuestion().getLeadRelatedContentEng());
		if (cInfo != null) {
			title = cInfo.getTitle();
		}
		return title;
	}

	/**
	 * ENGLISH selects the English lead id; every other language selects the alternate one.
	 */
	private ContentInfo getCurrentDisplayContent() {
		return contentDetail
				.getContentInfos()
				.get(contentDetail.getLanguageType() == LanguageType.ENGLISH ? contentDetail
						.getQuestion().getLeadRelatedContentEng()
						: contentDetail.getQuestion()
								.getLeadRelatedContentAlt());
	}

	/**
	 * Same choice, but driven by the device system language rather than the language on screen.
	 */
	private ContentInfo getCurrentDisplayContentWithDefaultSystemLanguage() {
		return contentDetail
				.getContentInfos()
				.get(app.getDeviceSystemLanguage() == LanguageType.ENGLISH ? contentDetail
						.getQuestion().getLeadRelatedContentEng()
						: contentDetail.getQuestion()
								.getLeadRelatedContentAlt());
	}

	private FrameLayout.LayoutParams getLayoutParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.ra_panel_tab_bottom_h));
		params.gravity = Gravity.BOTTOM;
		params.setMargins(0, 0, 0, 0);
		return params;
	}
	
	/**
	 * Relies on activity, which is set only in onCreateView.
	 */
	public void switchFragment(Fragment fragment, String title) {
		activity.setUpContentView(fragment, title);
	}
}
