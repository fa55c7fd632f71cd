package com.cymeza.in.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cymeza.in.R;
import com.cymeza.in.adapter.RAMediaAdapter;
import com.cymeza.in.lib.model.PodCastCollection;
import com.cymeza.in.lib.ui.RAListView;

/**
 * Shows a podcast collection as a list of media items below a header.
 */
public class RAPodcastsFragment extends RABaseFragment
{
  public static final String TAG = RAArticleFragment.class.getSimpleName();
  private static final String PODCASTS_CONTENT_TITLE = "ra_podcasts_content_title";
  private static final String GROUP_PODCASTS_CONTENT_TITLE = "ra_podcasts_sroup_content_title";

  private RAListView listPodCast;

  private FrameLayout container;
  private String titleHeader;
  private String subTitleHeader;
  private PodCastCollection results;

  /**
   * Used when the system recreates the fragment. The fields then come from the saved bundle.
   */
  public RAPodcastsFragment()
  {
  }

  public RAPodcastsFragment(PodCastCollection results, String titleHeader,
                            String subTitleHeader)
  {
    this.titleHeader = titleHeader;
    this.subTitleHeader = subTitleHeader;
    this.results = results;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Data passed to the constructor wins, and the bundle is read only when that data is absent.
    // results must be non-null after this block, because initData dereferences it. Read here, as a
    // recreated fragment waiting in the back stack gets no onCreateView before its state is saved
    // again.
    if (results == null && savedInstanceState != null)
    {
      results = (PodCastCollection) savedInstanceState
          .getSerializable(TAG);
      titleHeader = savedInstanceState
          .getString(PODCASTS_CONTENT_TITLE);
      subTitleHeader = savedInstanceState.
          getString(GROUP_PODCASTS_CONTENT_TITLE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group,
                           Bundle savedInstanceState)
  {
    super.onCreateView("", this.titleHeader, false);

    View view = inflater.inflate(R.layout.ra_topic_content_layout, null);
    container = (FrameLayout) view.findViewById(R.id.ra_topic_container);
    // Order matters: container must be found before initListView adds the list to it, and the list
    // must exist before initData sets its adapter.
    initListView();
    initData();
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // These keys must match the ones read in onCreate. results goes in as a Serializable.
    outState.putSerializable(TAG, results);
    outState.putString(PODCASTS_CONTENT_TITLE, titleHeader);
    outState.putString(GROUP_PODCASTS_CONTENT_TITLE, subTitleHeader);

  }

  private void initListView()
  {
    listPodCast = new RAListView(getActivity());
    // Footer and header heights come from integer resources. The divider height is a dimension
    // converted to pixels.
    listPodCast.setFootter(getResources().getInteger(
        R.integer.ra_topic_list_footter_h));
    listPodCast.setHeader(getResources().getInteger(
        R.integer.ra_topic_list_header_h));
    listPodCast.setDivider(getResources().getDimensionPixelSize(
        R.dimen.ra_divider_h));
    container.addView(listPodCast, listPodCast.getParams());
  }

  private void initData()
  {
    RAMediaAdapter adapter = new RAMediaAdapter(getActivity(),
        results.getResults(), subTitleHeader);
    listPodCast.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }
}
