/*
 * Binds a topic detail layout: the topic text in a WebView, a title and subtitle, a
 * related-vocabulary list, and a related-content block with rows for articles, podcasts and
 * quizzes. The constructor looks up the views once and registers itself as the click listener of
 * the three rows. initRelatedContent loads any missing article and quiz lists into the
 * CollectionContentDetail and stores each non-empty list as the tag of its row. onClick later
 * reads that tag back and opens the matching fragment through the hosting RATopicDetailFragment.
 * Hint labels are hidden when the app language check reports English.
 */
package com.cymeza.in.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeza.in.ArticleHelper;
import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.adapter.RAVocabularyAdapter;
import com.cymeza.in.fragment.RAArticleFragment;
import com.cymeza.in.fragment.RAPodcastsFragment;
import com.cymeza.in.fragment.RAQuizFragment;
import com.cymeza.in.fragment.RATopicDetailFragment;
import com.cymeza.in.lib.ResourcesType;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.ArticleCollection;
import com.cymeza.in.lib.model.ContentCollection;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.PodCastCollection;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.ui.RALinearView;
import com.cymeza.in.lib.util.StringUtil;
import com.cymeza.in.util.Util;

import java.util.List;

/**
 * <b>TopicDetailView</b> : show topic detail.
 */
public class TopicDetailView implements View.OnClickListener {
    /**
     * Holds the single WebView that initData creates.
     */
    private FrameLayout fraContent;

    private TextView lblTitle, lblSubTitle;

    private LinearLayout relatedList;

    private LinearLayout vocabList;

    private RALinearView vocabView;

    private LinearLayout articlesList;

    private LinearLayout podcastsList;

    private LinearLayout quizList;

    private RAApplication app;

    private Activity activity;

    /**
     * Host fragment. onClick only navigates when the host is an RATopicDetailFragment.
     */
    private Fragment fr;

    private TextView lblHintQuiz, lineQuiz, lblHintArticle, lblHintPodcast;

    /**
     * Topic title from the last initRelatedContent call, used as the header of the fragments that
     * onClick opens. It is null until that call.
     */
    private String headerTitle;
    
    /**
     * <b>TopicDetailView</b> :
     * @param activity
     * @param v
     * @param fr
     */
    public TopicDetailView(Activity activity, final View v, Fragment fr) {
        super();
        this.fr = fr;
        this.activity = activity;
        // The cast requires the Activity's Application to be an RAApplication. It supplies the
        // language flag, versions and device language used below.
        app = (RAApplication)activity.getApplication();

        this.fraContent = (FrameLayout)v.findViewById(R.id.wv_content_topic_detail);
        this.lblTitle = (TextView)v.findViewById(R.id.lbl_title_topic_detail);
        this.lblSubTitle = (TextView)v.findViewById(R.id.lbl_title_topic_detail_child);

        vocabList = (LinearLayout)v.findViewById(R.id.layout_list_ralated_vocab);
        vocabView = (RALinearView)v.findViewById(R.id.list_ralated_vocab);

        relatedList = (LinearLayout)v.findViewById(R.id.layout_list_ralated_content);

        lblHintArticle = (TextView)v.findViewById(R.id.lbl_related_content_article_hint);
        articlesList = (LinearLayout)v.findViewById(R.id.list_related_content_articles);
        // Each row is its own click target. The list it opens comes from its tag, which is set
        // later.
        articlesList.setOnClickListener(this);

        lblHintPodcast = (TextView)v.findViewById(R.id.lbl_related_content_podcast_hint);
        podcastsList = (LinearLayout)v.findViewById(R.id.list_related_content_podcasts);
        podcastsList.setOnClickListener(this);

        lblHintQuiz = (TextView)v.findViewById(R.id.lbl_related_content_quiz_hint);
        lineQuiz = (TextView)v.findViewById(R.id.lbl_quiz_divider);
        quizList = (LinearLayout)v.findViewById(R.id.list_related_content_quiz);
        quizList.setOnClickListener(this);
    }

    /**
     * <b>initData</b> :
     * @param info
     * @param mainTitle
     * @param subTitle
     */
    public void initData(ContentInfo info, String mainTitle, String subTitle) {
        // A null info leaves every view as it was, including titles and hints.
        if (info != null) {

            updateTextLayout(this.lblTitle, mainTitle);
            updateTextLayout(this.lblSubTitle, subTitle);

            // The teaser and the body are joined by one space, then formatted as HTML by
            // StringUtil.formatHtml before loading.
            String data = info.getTeaser() + " " + info.getText();
            // A new WebView is built on each call. Clearing the frame below keeps only one
            // WebView in it.
            WebView wvContent = new WebView(activity);
            wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // The WebView is set to take no focus and not to act as a click target.
            wvContent.setFocusableInTouchMode(false);
            wvContent.setFocusable(false);
            wvContent.setClickable(false);
            wvContent.setLayoutParams(new SlidingPaneLayout.LayoutParams(
                    SlidingPaneLayout.LayoutParams.WRAP_CONTENT, SlidingPaneLayout.LayoutParams.WRAP_CONTENT));
            wvContent.clearCache(true);

            wvContent.loadDataWithBaseURL(null, StringUtil.formatHtml(activity, data),
                    "text/html", "utf-8", null);

            this.fraContent.removeAllViews();
            this.fraContent.addView(wvContent);

            // The hints show only when the language check does not report English.
            boolean isEnglish = app.isCheckLanguageEn();
            lblHintArticle.setVisibility(isEnglish ? View.GONE : View.VISIBLE);
            lblHintPodcast.setVisibility(isEnglish ? View.GONE : View.VISIBLE);

            lblHintQuiz.setVisibility(isEnglish ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * <b>initRelatedVocab</b> :
     * @param results
     */
    public void initRelatedVocab(List<ContentInfo> results) {
        // A null list and an empty list both hide the vocabulary block.
        if (results == null || results.size() == 0) {
            vocabList.setVisibility(View.GONE);
        }
        else {
            vocabList.setVisibility(View.VISIBLE);

            // A new adapter is built on every call and replaces the earlier one on vocabView.
            RAVocabularyAdapter adapter = new RAVocabularyAdapter(activity,
                    results, "");
            vocabView.setAdapter(adapter);
            vocabView.requestFocus();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * <b>initRelatedContent</b> :
     * @param contentDetail
     * @param topics
     * @param Idlead
     */
    public void initRelatedContent(CollectionContentDetail contentDetail, List<String> topics, String Idlead) {
        // No quiz for the News topic
        if (contentDetail.getResultsQuiz() == null && !topics.contains(TopicType.NEWS.toString())) {
            contentDetail.setResultsQuiz(Util.getListQuizByTopics(app.getVersions(), topics));
        }

        if (contentDetail.getResultsArticles() == null) {
            contentDetail.setResultsArticles(Util.getListArticlesByTopics(app.getVersions(), topics, 
                    app.getDeviceSystemLanguage()));
        }

        // Both validList calls set their row's visibility and tag as side effects. Example: with
        // three articles and no quizzes, the divider is hidden and the block is shown.
        boolean isArticles = this.validListArticles(contentDetail.getResultsArticles());
        boolean isQuiz = this.validListQuiz(contentDetail.getResultsQuiz());
        // With isPodcasts false, the block shows only when articles or quizzes exist.
        boolean isPodcasts = false;

        // The divider appears only when both the articles row and the quiz row are shown.
        lineQuiz.setVisibility(isArticles && isQuiz ? View.VISIBLE : View.GONE);
        relatedList.setVisibility(isQuiz || isArticles || isPodcasts ? View.VISIBLE
                : View.GONE);

        headerTitle = contentDetail.getTopicTitle();
    }

    @Override
    public void onClick(View v) {
        // Each branch reads the list that was stored as the tag of the clicked row.
        if (v.getId() == R.id.list_related_content_articles) {
            @SuppressWarnings("unchecked")
            List<ContentInfo> results = (List<ContentInfo>) v.getTag();

            // Sort the article
            ArticleHelper.getInstance().sortArticles(results);

            // Open the articles fragment
            Fragment fragment = new RAArticleFragment(new ArticleCollection(results), headerTitle,
                    headerTitle);
            // Any other kind of host fragment turns the click into a no-op after the sort call.
            if (fr instanceof RATopicDetailFragment) {
                ((RATopicDetailFragment)fr).switchFragment(fragment,
                        RAArticleFragment.TAG);
            }
        }
        else if (v.getId() == R.id.list_related_content_podcasts) {
            @SuppressWarnings("unchecked")
            List<ContentInfo> results = (List<ContentInfo>) v.getTag();

            // The podcasts branch uses a localized string as the second title, while the other
            // branches pass headerTitle twice.
            String title = activity.getResources().getString(
                R.string.ra_content_type_podcasts);

            Fragment fragment = new RAPodcastsFragment(new PodCastCollection(results), headerTitle,
                    title);
            // All three branches register the new fragment under RAArticleFragment.TAG.
            if (fr instanceof RATopicDetailFragment)
                ((RATopicDetailFragment)fr).switchFragment(fragment,
                        RAArticleFragment.TAG);
        }
        else if (v.getId() == R.id.list_related_content_quiz) {
            @SuppressWarnings("unchecked")
            List<QuestionInfo> results = (List<QuestionInfo>) v.getTag();

            Fragment fragment = new RAQuizFragment(new ContentCollection(results), headerTitle, headerTitle);
            if (fr instanceof RATopicDetailFragment)
                ((RATopicDetailFragment)fr).switchFragment(fragment,
                        RAArticleFragment.TAG);
        }
    }

    /**
     * Literal empty paragraphs "<p>&nbsp;</p>" are removed before HTML parsing. A null or empty
     * content clears and hides the label.
     */
    private void updateTextLayout(TextView tv, String content) {
        if (content != null && !content.isEmpty()) {
            content = content.replaceAll("<p>&nbsp;</p>", "");
            tv.setText(StringUtil.noTrailingwhiteLines(Html.fromHtml(content)));
            tv.setVisibility(View.VISIBLE);
        }
        else {
            tv.setText("");
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * <b>validListQuiz</b> :
     * @param resultQuiz
     * @return
     */
    private boolean validListQuiz(List<QuestionInfo> resultQuiz) {
        // Returns true only for a non-empty list. A null or empty list hides the row but leaves
        // any earlier tag in place.
        boolean isExist = false;
        if (resultQuiz != null && resultQuiz.size() > 0) {
            quizList.setTag(resultQuiz);
            quizList.setVisibility(View.VISIBLE);
            isExist = true;
        }
        else {
            quizList.setVisibility(View.GONE);
        }
        return isExist;
    }

    /**
     * <b>validListArticles</b> :
     * @param resultArticle
     * @return
     */
    private boolean validListArticles(List<ContentInfo> resultArticle) {
        // Follows the same rule as validListQuiz, for the articles row.
        boolean isExist = false;
        if (resultArticle != null && resultArticle.size() > 0) {
            articlesList.setTag(resultArticle);
            articlesList.setVisibility(View.VISIBLE);
            isExist = true;
        }
        else {
            articlesList.setVisibility(View.GONE);
        }
        return isExist;
    }

    /**
     * <b>validListPodcasts</b> :
     * @param topics
     * @return
     */
    private boolean validListPodcasts(List<String> topics) {

        boolean isExist = false;
        // Each call runs a new VIDEOS lookup across the app versions, the given topics and the
        // device language.
        List<ContentInfo> results = Util.getRelatedContentByResource(
            app.getVersions(),topics, ResourcesType.VIDEOS, app.getDeviceSystemLanguage());

        if (results != null && results.size() > 0) {
            podcastsList.setTag(results);
            podcastsList.setVisibility(View.VISIBLE);
            isExist = true;
        }
        else {
            podcastsList.setVisibility(View.GONE);
        }
        return isExist;
    }

}
