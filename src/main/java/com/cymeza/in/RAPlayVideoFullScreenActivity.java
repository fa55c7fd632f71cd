/*
 * Plays a video from a URL on its own screen, with the video view sized to a caller-given height
 * in portrait and stretched to fill its parent otherwise. playVideo puts the URL and an optional
 * height into the intent. onCreate reads them, applies the sizing rule for the current
 * orientation, attaches a MediaController and registers the activity as the prepared listener.
 * onPrepared then hides the progress view and starts playback, and onConfigurationChanged applies
 * the sizing rule again when the orientation changes.
 */
package com.cymeza.in;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.facebook.AppEventsLogger;

public class RAPlayVideoFullScreenActivity extends Activity implements MediaPlayer.OnPreparedListener {
    private static final String EXTRA_VIDEO_URL = "PlayVideoFullScreenActivity.EXTRA_VIDEO_URL";
    private static final String EXTRA_VIDEO_HEIGHT = "PlayVideoFullScreenActivity.EXTRA_VIDEO_HEIGHT";

    private VideoView mVideoView;
    private View mProgressView;
    private int mVideoHeight;

    public static void playVideo(Context context, String videoUrl, int height) {
        Intent intent = new Intent(context, RAPlayVideoFullScreenActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        // A height is stored only when positive; onCreate reads a missing extra as 0, which keeps
        // the layout's own height in portrait.
        if (height > 0) {
        	intent.putExtra(EXTRA_VIDEO_HEIGHT, height);
        }
        
        context.startActivity(intent);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ra_play_video_full_screen);
        
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mProgressView = findViewById(R.id.progressBar);
		
		mVideoHeight = getIntent().getIntExtra(EXTRA_VIDEO_HEIGHT, 0);
		int currentOrientation = this.getResources().getConfiguration().orientation;
		// Portrait with no height leaves the layout untouched, while every non-portrait
		// orientation fills the parent.
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mVideoHeight > 0) {
				ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
				lp.height = mVideoHeight;
				mVideoView.setLayoutParams(lp);
			}
		}
		else {
			ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoView.setLayoutParams(lp);
		}
		
		String path = getIntent().getStringExtra(EXTRA_VIDEO_URL);
		mVideoView.setVideoPath(path);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(this);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	AppEventsLogger.activateApp(this, RAApplication.MY_FACEBOOK_APP_ID);
    }
    
    @Override
	public void onPrepared(MediaPlayer mediaplayer) {
    	// Playback waits for preparation, so the progress view stays up until then; start is
    	// skipped if the player is already running.
    	mProgressView.setVisibility(View.GONE);
		if (!mediaplayer.isPlaying())
			mediaplayer.start();
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoView.setLayoutParams(lp);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && mVideoHeight > 0) {
			ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
			lp.height = mVideoHeight;
			mVideoView.setLayoutParams(lp);
		}
	}
}
