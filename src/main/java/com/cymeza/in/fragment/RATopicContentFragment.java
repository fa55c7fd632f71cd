/*
 * Shows one topic's content in a list, with a bottom tab bar that switches the list between
 * quizzes, articles, vocabulary and audio/video. The collection comes from the constructor or from
 * the saved bundle. onCreateView merges stored answers into the questions and sorts them, builds
 * the list, then adds the tab bar and performs a click on one of its buttons; the bar's listener
 * is this fragment, whose callbacks swap the list's adapter. The tab chosen is the one this
 * instance last showed, or else the tab index saved in the application. onResume sorts the
 * articles again if one was read since the last timestamp.
 */
package com.cymeza.in.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.cymeza.in.ArticleHelper;
import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.adapter.RAArticlesAdapter;
import com.cymeza.in.adapter.RAMediaAdapter;
import com.cymeza.in.adapter.RAQuizzesAdapter;
import com.cymeza.in.adapter.RAVocabularyAdapter;
import com.cymeza.in.lib.Constants.TabType;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.ui.RAListView;
import com.cymeza.in.lib.ui.RATabNavigation;
import com.cymeza.in.lib.ui.RATabNavigation.NavigationListener;
import com.cymeza.in.util.Util;
import com.cymeza.in.util.WebtrendsUtil;
import com.cymeza.in.view.CollectionTopicContent;

public class RATopicContentFragment extends RABaseFragment implements
    NavigationListener
{
  private static final String TAG = RATopicContentFragment.class.getSimpleName();
  
  private RAListView lvContent;
  private FrameLayout container;
  private Button statusBtn;

  private CollectionTopicContent collection;
  private RAArticlesAdapter articleAdapter;
  private int dividerHeight;
  private RATabNavigation tabNav;
  private long lastTimeIKNowUserReadArtical;

  public RATopicContentFragment(){}
  
  public RATopicContentFragment(Context ctx, CollectionTopicContent collection)
  {
    this.collection = collection;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Sets the baseline time: only an article read after this moment makes onResume sort the
    // articles again.
    lastTimeIKNowUserReadArtical = System.currentTimeMillis();
    // Read here, as a recreated fragment waiting in the back stack gets no onCreateView before its
    // state is saved again.
    if (collection == null && savedInstanceState != null)
    {
      collection = (CollectionTopicContent) savedInstanceState
          .getSerializable(TAG);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group,
      Bundle savedInstanceState)
  {
    // Answers are merged before any adapter is built, so the quiz rows see the stored answered
    // state.
    updateAnswers();
    collection.sortQuestion();
    View view = inflater.inflate(R.layout.ra_topic_content_layout, null);
    container = (FrameLayout) view.findViewById(R.id.ra_topic_container);
    dividerHeight = getResources().getDimensionPixelSize(R.dimen.ra_divider_h);
    // lvContent must exist before initPanelNavigation, because the tab click made there sets an
    // adapter on it right away.
    initListView();
    initPanelNavigation(collection.getInfo().getTopicType().getId());
    super.onCreateView(collection.getInfo().getNameTopic(), null,  false);
    return view;
  }
  
  /*
   * Copies stored answers onto the collection's questions.
   */
  private void updateAnswers()
  {
    if(collection != null)
    {
      for(QuestionInfo q : collection.getQuestions())
      {
        // The question id is a String parsed as a long, and a non-numeric id throws
        // NumberFormatException.
        QuestionInfo qAnswer = Util.getQuestionAnwered(Long.parseLong(q.getId()));
        // A question with no stored answer keeps its current answered value.
        if(qAnswer != null)
        {
          q.setAnswered(qAnswer.getAnswered());
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Stored under TAG, the same key that onCreate reads back.
    outState.putSerializable(TAG, collection);
  }

  @Override
  public void onQuizzes()
  {
    ((RAApplication) getActivity().getApplication())
        .saveLastTabIndex(TabType.QUIZZES);
    RAQuizzesAdapter quizAdapter = new RAQuizzesAdapter(getActivity(),
        collection.getQuestions(), collection.getInfo().getNameTopic());
    lvContent.setAdapter(quizAdapter);
    lvContent.setDivider(0);
    // statusBtn records the open tab, so that when the view is rebuilt for this same instance,
    // initPanelNavigation clicks that tab again; only the quiz and article tabs set it.
    statusBtn = tabNav.getBtnQuizze();
  }

  @Override
  public void onArticles()
  {
    ((RAApplication) getActivity().getApplication())
        .saveLastTabIndex(TabType.ARTICLES);
    // Sorts the contents list in place, and the adapter is then built on that same list.
    ArticleHelper.getInstance().sortArticles(collection.getContents());
    articleAdapter = new RAArticlesAdapter(getActivity(),
        collection.getContents(), collection.getInfo().getNameTopic());
    lvContent.setAdapter(articleAdapter);
    lvContent.setDivider(dividerHeight);
    lvContent.setFooterDividersEnabled(false);
    statusBtn = tabNav.getBtnArticles();
    WebtrendsUtil.onInstanceClick(getResources().getString(R.string.app_data_source_name), "Articles");
  }
  
  

  @Override
  public void onResume()
  {
    super.onResume();
    sortDataAgainIfNeed();
    lastTimeIKNowUserReadArtical = System.currentTimeMillis();
  }

  /**
   * Runs only after the articles tab has been opened in this instance. The existing adapter is
   * then notified after the list is sorted in place, without building a new adapter.
   */
  private void sortDataAgainIfNeed()
  {
    if(articleAdapter != null && doesUserHaveJustReadAnArtical())
    {
      ArticleHelper.getInstance().sortArticles(collection.getContents());
      articleAdapter.notifyDataSetChanged();
    }
  }

  private boolean doesUserHaveJustReadAnArtical()
  {
    long readTime = ArticleHelper.getInstance().getLastReadArticleTime();
    // For example, with a baseline of 1000 and a read at 1500, 1500 > 1000 triggers a sort;
    // onResume then moves the baseline to now. Equal times do not count.
    return readTime>lastTimeIKNowUserReadArtical;
  }

  @Override
  public void onVocaburary()
  {
    RAVocabularyAdapter adapter = new RAVocabularyAdapter(getActivity(),
        collection.getVocaburaries(), collection.getInfo().getNameTopic());
    lvContent.setAdapter(adapter);
    lvContent.setDivider(0);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onAudioAndvideo()
  {
    RAMediaAdapter adapter = new RAMediaAdapter(getActivity(),
        collection.getAudioAndvideos(), collection.getInfo().getTopicType(),
        collection.getInfo().getNameTopic());
    lvContent.setAdapter(adapter);
    lvContent.setDivider(dividerHeight);
    adapter.notifyDataSetChanged();
  }

  private void initListView()
  {
    lvContent = new RAListView(getActivity());
    lvContent.setFootter(getResources().getInteger(
        R.integer.ra_topic_list_footter_h));
    lvContent.setHeader(getResources()
        .getInteger(R.integer.ra_topic_list_header_h));
    container.addView(lvContent, lvContent.getParams());
  }

  private void initPanelNavigation(int type)
  {
    // BUSINESS and EDUCATION_AND_SCIENCE give 3, LEARNING_ENGLISH gives 0 and any other type gives
    // 2; the value is passed as RATabNavigation's third argument.
    int tabIndex = 2;
    if (type == TopicType.BUSINESS.getId()
        || type == TopicType.EDUCATION_AND_SCIENCE.getId())
    {
      tabIndex = 3;
    } else if (type == TopicType.LEARNING_ENGLISH.getId())
    {
      tabIndex = 0;
    }

    tabNav = new RATabNavigation(getActivity(), getResources()
        .getDimensionPixelSize(R.dimen.ra_panel_tab_bottom_h), tabIndex);
    tabNav.setTabListener(this);
    container.addView(tabNav, getLayoutParams());
    // tabNav is a new object on each rebuild, so the earlier button is matched by view id and not
    // by reference.
    if (statusBtn != null)
    {
      if (statusBtn.getId() == tabNav.getBtnQuizze().getId())
      {
        tabNav.getBtnQuizze().performClick();
      } else if (statusBtn.getId() == tabNav.getBtnArticles().getId())
      {
        tabNav.getBtnArticles().performClick();
      }
    } else
    {
      RAApplication app = (RAApplication) getActivity().getApplication();
      // Only ARTICLES is matched here; any other saved value opens the quizzes tab.
      switch (app.getLastTabIndex())
      {
      case ARTICLES:
        tabNav.getBtnArticles().performClick();
        break;
      default:
        // default tab will be quizzes
        tabNav.getBtnQuizze().performClick();
        break;
      }
    }
  }

  /**
   * Gives full width and a height of ra_panel_tab_bottom_h pixels, with the bar pinned to the
   * bottom of the FrameLayout. Because the bar is added after the list, it is drawn over the
   * list's lower edge.
   */
  private LayoutParams getLayoutParams()
  {
    FrameLayout.LayoutParams params = new LayoutParams(
        LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
            R.dimen.ra_panel_tab_bottom_h));
    params.gravity = Gravity.BOTTOM;
    params.setMargins(0, 0, 0, 0);
    return params;
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
}
