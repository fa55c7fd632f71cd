/*
 * Shows a fixed content page inflated from the about layout and gives the base class its title as
 * the first argument; it keeps no list or data.
 */
package com.cymeza.in.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymeza.in.R;

public class RAStoreFragment extends RABaseFragment
{
  private String titleHeader;

  public RAStoreFragment(){}
  
  public RAStoreFragment(String titleHeader)
  {
    this.titleHeader = titleHeader;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    super.onCreateView(this.titleHeader, null, false);
    return inflater.inflate(R.layout.ra_about_content_layout, null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Saves nothing beyond what the base class stores.
    super.onSaveInstanceState(outState);
  }

}
