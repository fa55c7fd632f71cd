package com.cymeza.in.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;

/**
 * Fragment that only inflates a fixed layout and keeps no state of its own.
 */
public class RAOZFestFragment extends RABaseFragment
{
    public static final String TAG = RAOZFestFragment.class.getSimpleName();
    
    private String titleHeader;
    private RAApplication app;
    
    /**
     * Only the title is kept; it is passed to the base view in onCreateView.
     */
    public RAOZFestFragment(Context context, String titleHeader)
    {
        this.titleHeader = titleHeader;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {        
        super.onCreateView(titleHeader, null, false);     
        
        app = (RAApplication) getActivity().getApplication();
        View v = inflater.inflate(R.layout.ra_oz_fest_layout, null);
        
        return v;
    }
    
    @Override  
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
 
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);  
        
    }    
}
