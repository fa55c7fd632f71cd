/*
 * Builds and runs a video screen for one content row. newInstance packs the content and the screen
 * title into intent extras, and onCreate reads both back, builds the action bar and points the
 * VideoView at the content's URL. The activity is also the player's prepared listener, so
 * onPrepared finishes startup once the stream is ready.
 */
package com.cymeza.in;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cymeza.in.lib.model.ContentInfo;

/**
 * Plays the content's URL in a VideoView with the platform media controller, under an action bar
 * that shows the title.
 */
public class RAVideoPlayerActivity extends RABaseFragmentActivity implements MediaPlayer.OnPreparedListener {
	private static final String EXTRA_CONTENT = "RAVideoPlayerActivity.EXTRA_CONTENT";
	private static final String EXTRA_TITLE = "RAVideoPlayerActivity.EXTRA_TITLE";

	private VideoView mVideoView;
	private View mProgressView;

	public static Intent newInstance(Context context, ContentInfo content, String title) {
		Intent intent = new Intent(context, RAVideoPlayerActivity.class);
		// ContentInfo is both Parcelable and Serializable, so this cast is needed to choose the
		// Parcelable putExtra overload that getParcelableExtra reads back.
		intent.putExtra(EXTRA_CONTENT, (Parcelable) content);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ra_video_view);

		// Start this activity through newInstance: if the extra is absent, content is null and
		// getUrl below throws.
		ContentInfo content = getIntent().getParcelableExtra(EXTRA_CONTENT);
		initActionBar(content, getIntent().getStringExtra(EXTRA_TITLE));

		mVideoView = (VideoView) findViewById(R.id.video_surface_view);
		mProgressView = findViewById(R.id.video_progress_bar);

		mVideoView.setVideoPath(content.getUrl());
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		// The spinner hides once the source is ready.
		mProgressView.setVisibility(View.GONE);
		// The check keeps playback from being started a second time if it is already running.
		if (!mediaplayer.isPlaying())
			mediaplayer.start();
	}
}
