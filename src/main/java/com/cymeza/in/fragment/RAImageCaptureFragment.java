/*
 * Shows a grid of capture images built from a string array resource, each locked or unlocked by
 * the stored count of correct answers, and opens a camera fragment for a tapped unlocked item.
 * onCreateView caches the context and application first, then setupData builds the list through
 * getListImage and binds it to the adapter. Clicks are debounced by a flag that a Handler clears
 * two seconds later.
 */
package com.cymeza.in.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.adapter.RACaptureImageAdapter;
import com.cymeza.in.lib.debug.TFDebug;
import com.cymeza.in.lib.model.CaptureImage;

import java.util.ArrayList;
import java.util.List;

public class RAImageCaptureFragment extends RABaseFragment implements AdapterView.OnItemClickListener{
	private GridView gridList;
	private Context context;
	private String titleHeader;
	private RAApplication app;
	private RACaptureImageAdapter adapter;
	/**
	 * Set by the first accepted tap and cleared by the delayed runnable, so taps within 2000 ms
	 * are ignored, including taps on locked items.
	 */
	boolean handleButtonDelay = false;
	public RAImageCaptureFragment(){
		
	}
	public RAImageCaptureFragment(String titleHeader){
		this.titleHeader = titleHeader;
	}
	
    public static final String TAG = RAImageCaptureFragment.class.getSimpleName();
    
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

            Bundle savedInstanceState) {
    	super.onCreateView(titleHeader, null, false);
        View v = inflater.inflate(R.layout.ra_cameras, null);
        // Both context and app must be assigned before setupData runs, because getListImage reads
        // both.
        context = getActivity();
        app = (RAApplication) context.getApplicationContext();
        gridList = (GridView) v.findViewById(R.id.gridList);      
		gridList.setOnItemClickListener(this);
        setupData();
        return v;
    }
    
    @Override

    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        
    }

	private void setupData() {
		List<CaptureImage> list = getListImage();
		adapter = new RACaptureImageAdapter(getActivity(), list);
		gridList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private List<CaptureImage> getListImage(){
		List<CaptureImage> list = new ArrayList<CaptureImage>();
		String[] captureImages = context.getResources().getStringArray(R.array.camera_aussiegram);
		int correctedAnsweredNumber = app.getStoreYouScore().getCorrect();
		// This is the number of correct answers the current item needs. With a default unlocked
		// counter of 2 and 4 correct answers, items 0 and 1 need 0, item 2 needs 3 and is enabled
		// with a difference of -1, and item 3 needs 6 and is locked with a difference of 2.
		int questionNumber = 0;
		for (int i = 0; i < captureImages.length; i++) {
			
			// Each array entry fills both the thumbnail and overlay format strings. The third
			// argument is the threshold minus the correct count, so it is positive only for locked
			// items.
			list.add(new CaptureImage(String.format(context.getResources().getString(R.string.cam_item_thumnail), captureImages[i]), 
										String.format(context.getResources().getString(R.string.cam_item_overlay), captureImages[i]),
										questionNumber - correctedAnsweredNumber,
										correctedAnsweredNumber >= (questionNumber) ));
			// past the default unlocked items, each further item needs 3 more correct answers
			if(i+1 >= app.getDefaultUnlockedAussiegramCounter()){
				questionNumber += 3;
			}
		}
		return list;
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(!handleButtonDelay){
	 		handleButtonDelay = true;
	 		CaptureImage captureImage = adapter.getItem(position);
	 		if(captureImage.isEnable()){
	 			// The cast throws if the host activity is not an RAMainActivity.
	 			RAMainActivity activity = (RAMainActivity) context;
		 		
		 		//check width / height
		 		WindowManager wm = (WindowManager) activity
		 				.getSystemService(context.WINDOW_SERVICE);
		 		// The display size is only logged and does not affect navigation.
		 		Display display = wm.getDefaultDisplay();
		 		int width, height;
		 		Point size = new Point();
		 		display.getSize(size);
		 		width = size.x;
		 		height = size.y;
		 		report(TAG, TAG + " - defaultDiplay detected - width: "
		 				+ width + " - height: " + height);
		 		report(TAG, TAG + " - go to RACameraFragment");
		 		
		 		activity.setUpContentView(new RACameraFragment(captureImage, getResources().getString(R.string.cam_header_title_choose_scence)),RACameraFragment.TAG);
			}
	 		// The debounce is reset here, whether or not the item was enabled.
	 		new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                handleButtonDelay = false;
	            }
	        }, 2000);
		}
	}
	
	/**
	 * Sends the same message to both TFDebug and logcat.
	 */
	private void report(String tagName, String content) {
		// report to TFDebug
		TFDebug.log(content);

		// debug
		Log.i(tagName, content);
	}
}
