package com.cymeza.in.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;

/**
 * Fragment that only inflates a fixed layout and keeps no state but its header title.
 */
public class RAOZFestFragment extends RABaseFragment
{
    public static final String TAG = RAOZFestFragment.class.getSimpleName();
    
    private String titleHeader;
    private RAApplication app;
    
    /**
     * Used when the system recreates the fragment. The title then comes from the saved bundle.
     */
    public RAOZFestFragment()
    {
    }
    
    /**
     * Only the title is kept; it is passed to the base view in onCreateView.
     */
    public RAOZFestFragment(Context context, String titleHeader)
    {
        this.titleHeader = titleHeader;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read here, as a recreated fragment waiting in the back stack gets no onCreateView before
        // its state is saved again.
        if (titleHeader == null && savedInstanceState != null)
            titleHeader = savedInstanceState.getString(TAG);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {        
        super.onCreateView(titleHeader, null, false);     
        
        app = (RAApplication) getActivity().getApplication();
        return inflater.inflate(R.layout.ra_oz_fest_layout, null);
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
        outState.putString(TAG, titleHeader);
    }    
}
