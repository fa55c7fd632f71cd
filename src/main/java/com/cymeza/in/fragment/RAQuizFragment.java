/*
 * Shows a list of quiz questions taken from a ContentCollection. The collection and the two titles
 * come from the constructor or, after the system recreates the fragment, from the saved bundle
 * read in onCreate. onCreateView sorts the questions, inflates the layout, builds an RAListView
 * inside its container and then attaches an RAQuizzesAdapter. onSaveInstanceState writes the same
 * three keys back, so the data outlives each recreation.
 */
package com.cymeza.in.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cymeza.in.R;
import com.cymeza.in.adapter.RAQuizzesAdapter;
import com.cymeza.in.lib.model.ContentCollection;
import com.cymeza.in.lib.ui.RAListView;

public class RAQuizFragment extends RABaseFragment
{

  /**
   * TAG is also the bundle key for the collection, both when it is saved and when it is read back
   * in onCreate.
   */
  public static final String TAG = RAQuizFragment.class.getSimpleName();
  private static final String RALATED_CONTENT_TITLE = "ra_ralated_content_title";
  private static final String GROUP_CONTENT_TITLE = "ra_ralated_sroup_content_title";
  private RAListView lvContent;

  private FrameLayout container;
  private String titleHeader;
  private String subTitleHeader;
  private ContentCollection collection;
  private int headerHeight;

  public RAQuizFragment()
  {
    
  }
  /**
   * The fields set here are not put into an arguments bundle, so after recreation through the
   * no-arg constructor they come back only through onSaveInstanceState and onCreate.
   */
  public RAQuizFragment(ContentCollection collection, String titleHeader,
      String subTitleHeader)
  {
    this.titleHeader = titleHeader;
    this.subTitleHeader = subTitleHeader;
    this.collection = collection;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Constructor data wins, and the bundle is read only when no collection was passed in.
    // collection must be non-null after this block, or sortQuestion throws. Read here, as a
    // recreated fragment waiting in the back stack gets no onCreateView before it saves again.
    if (collection == null && savedInstanceState != null)
    {
      collection = (ContentCollection) savedInstanceState
          .getSerializable(RAQuizFragment.TAG);
      titleHeader = savedInstanceState
          .getString(RALATED_CONTENT_TITLE);
      subTitleHeader = savedInstanceState.
          getString(GROUP_CONTENT_TITLE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group,
      Bundle savedInstanceState)
  {
    super.onCreateView("", this.titleHeader, false);

    // Sorting comes before initData, so the adapter gets the questions in sorted order, and it
    // runs again each time the view is rebuilt.
    collection.sortQuestion();
    // With a null root the root's layout_* attributes are not applied at inflation; the fragment
    // manager attaches the returned view to its parent.
    View view = inflater.inflate(R.layout.ra_topic_content_layout, null);
    container = (FrameLayout) view.findViewById(R.id.ra_topic_container);
    headerHeight = getActivity().getResources().getDimensionPixelSize(
        R.dimen.ra_header_bar_h);

    initListView();
    initData();
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // These keys must match the ones read in onCreate. The collection is stored as a
    // Serializable.
    outState.putSerializable(TAG, collection);
    outState.putString(RALATED_CONTENT_TITLE, titleHeader);
    outState.putString(GROUP_CONTENT_TITLE, subTitleHeader);

  }

  /**
   * container must already be set from the inflated view, and lvContent must exist before initData
   * sets its adapter, so the calls in onCreateView keep this order.
   */
  private void initListView()
  {
    lvContent = new RAListView(getActivity());
    lvContent.setFootter(getResources().getInteger(
        R.integer.ra_topic_list_footter_h));
    lvContent.setHeader(getResources()
        .getInteger(R.integer.ra_topic_list_header_h));
    // Quiz rows get no divider, while the podcast list uses ra_divider_h.
    lvContent.setDivider(0);
    container.addView(lvContent, lvContent.getParams());
  }

  private void initData()
  {
    // The adapter receives the sorted question list, with subTitleHeader as its third argument.
    RAQuizzesAdapter adapter = new RAQuizzesAdapter(getActivity(),
        collection.getQuestions(), subTitleHeader);
    lvContent.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }
}
