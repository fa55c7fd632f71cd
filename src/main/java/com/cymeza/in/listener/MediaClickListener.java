/*
 * Toggles playback of one content item's audio on a MediaPlayer supplied by the caller, switching
 * the button between the play and pause icons. The first tap prepares the stream from the content
 * URL in a background task while a buffering dialog shows, and starts it if preparation works.
 * Later taps pause and resume the player. playPause mirrors the button state, while intialStage
 * records whether the player still needs preparing.
 */
package com.cymeza.in.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.cymeza.in.R;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.util.WebtrendsUtil;

import java.io.IOException;

/**
 * @purpose: MediaClickListener
 * 
 */

public class MediaClickListener implements android.view.View.OnClickListener {
	private static final String TAG = MediaClickListener.class.getSimpleName();
	private Context context;
	/**
	 * True while the button shows the pause icon.
	 */
	private boolean playPause;
	private ImageButton btnPlay;
	/**
	 * Stays true until a preparation succeeds, and is set back to true on completion so the next
	 * tap prepares the stream again.
	 */
	private boolean intialStage = true;
	private MediaPlayer mediaPlayer;
	private ContentInfo content;

	public MediaClickListener(Context context, ContentInfo content, ImageButton btnPlay, MediaPlayer mediaPlayer) {
		this.context = context;
		this.content = content;
		this.btnPlay = btnPlay;
		this.mediaPlayer = mediaPlayer;

		initAudio();
	}

	@Override
	public void onClick(View v) {
		if (!playPause) {
			
			btnPlay.setBackgroundResource(R.drawable.ra_ic_pause);

			// On the first tap, or after playback has completed, the stream must be prepared;
			// otherwise the prepared player is resumed.
			if (intialStage) {
				new RAPlayerAsync().execute(content.getUrl());
			} else {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					
					content.isItemSelected = true;
				}
			}

			// Set at once, even while buffering; onPostExecute sets it back to false if
			// preparation fails.
			playPause = true;

		} else {
			btnPlay.setBackgroundResource(R.drawable.ra_ic_player);

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				content.isItemSelected = false;
			}
			playPause = false;
		}
	}

	private void initAudio() {
		if (intialStage) {
			if (!playPause) {

				btnPlay.setBackgroundResource(R.drawable.ra_ic_player);
			}
		}
	}

	/**
	 * @purpose: AsyncTask to handle media play
	 * 
	 */
	private class RAPlayerAsync extends AsyncTask<String, Void, Boolean> {
		/**
		 * Shown in onPreExecute and cancelled in onPostExecute.
		 */
		private ProgressDialog progress = new ProgressDialog(context);

		public RAPlayerAsync() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean prepared;

			try {

				// Needs the player in its idle state; the completion and failure paths both reset
				// it to idle for the next attempt.
				mediaPlayer.setDataSource(params[0]);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Returns the listener to its starting state, so a tap after the track
						// ends prepares it again from the URL.
						intialStage = true;
						playPause = false;
						btnPlay.setBackgroundResource(R.drawable.ra_ic_player);
						content.isItemSelected = false;
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
				});
				// Blocking prepare, which is allowed here because this runs off the UI thread.
				mediaPlayer.prepare();

				prepared = true;
				
				 String appName = context.getResources().getString(R.string.app_data_source_name);
				 // Media analytics are sent only after a successful prepare.
				 WebtrendsUtil.onInstanceMedia(appName, content.getUrl(), content.getType(), content.getMetadata().getContentType());
				 
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "doInBackground - IllegalArgumentException", e);
				prepared = false;
			} catch (SecurityException e) {
				prepared = false;
				Log.d(TAG, "SecurityException - IllegalArgumentException", e);
			} catch (IllegalStateException e) {
				prepared = false;
				Log.d(TAG, "IllegalStateException - IllegalArgumentException", e);
			} catch (IOException e) {
				prepared = false;
				Log.d(TAG, "IOException - IllegalArgumentException", e);
			}

			return prepared;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progress.isShowing()) {
				progress.cancel();
			}

			// Only a prepared stream is started. Otherwise the button shows play again and the
			// next tap prepares afresh.
			if (Boolean.TRUE.equals(result)) {
				mediaPlayer.start();
				intialStage = false;
			} else {
				btnPlay.setBackgroundResource(R.drawable.ra_ic_player);
				playPause = false;
				mediaPlayer.reset();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("Buffering...");
			progress.show();
		}

	}
}
