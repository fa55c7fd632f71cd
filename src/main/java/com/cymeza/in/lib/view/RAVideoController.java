/*
 * Shows a control bar along the bottom of an anchor view and drives a MediaPlayerControl from it.
 * setAnchorView inflates the bar's layout into this FrameLayout, and show() then adds this view to
 * the anchor and refreshes the seek bar and labels. show() also posts two runnables on this view:
 * showProgress re-reads the player about once a second while it plays, and fadeOut removes the bar
 * after the timeout. Taps on the buttons and the seek bar act on the player and call show again,
 * which restarts the timeout. setAnchorView must come before show, which does nothing while there
 * is no anchor.
 */
package com.cymeza.in.lib.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cymeza.in.lib.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Controller bar laid at the bottom of an anchor view: play/pause, a seek bar, the elapsed and
 * total times and a full-screen button, all driving a MediaPlayerControl. show() adds it to the
 * anchor and it hides itself again after a few seconds.
 */
public class RAVideoController extends FrameLayout {

	private static final int DEFAULT_TIMEOUT = 3000;

	private MediaPlayerControl player;
	private Context context;
	private ViewGroup anchor;
	private View root;
	private SeekBar progress;
	private TextView lblTime, lblTimeCurrent;
	private ImageButton btnPause;
	private ImageButton btnFullScreen;
	/**
	 * True while this view is added to the anchor; it keeps show from adding it twice and hide
	 * from removing it when it is absent.
	 */
	private boolean showing;
	/**
	 * True while the thumb is dragged; setProgress then leaves the bar and labels alone so the
	 * thumb is not pulled back to the playing position.
	 */
	private boolean dragging;

	/**
	 * The Formatter below writes into this buffer, so stringForTime clears it before each use.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;

	public interface MediaPlayerControl {
		void start();
		void pause();
		int getDuration();
		int getCurrentPosition();
		void seekTo(int pos);
		boolean isPlaying();
		int getBufferPercentage();
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		boolean isFullScreen();
		void toggleFullScreen();
	}

	public RAVideoController(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The icons change here only once the bar is inflated; before setAnchorView the update methods
	 * return early, and show sets the icons later.
	 */
	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
		updatePausePlay();
		updateFullScreen();
	}

	/** The bar is shown at the bottom of this view. */
	public void setAnchorView(ViewGroup view) {
		anchor = view;
		// Drops the bar of an earlier anchor, so this view holds a single controller layout.
		removeAllViews();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(makeControllerView(), lp);
	}

	private View makeControllerView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.ra_media_controller, null);

		btnPause = (ImageButton) root.findViewById(R.id.ra_btn_pause);
		btnPause.setOnClickListener(pauseListener);

		btnFullScreen = (ImageButton) root.findViewById(R.id.ra_btn_full_screen);
		btnFullScreen.setOnClickListener(fullScreenListener);

		progress = (SeekBar) root.findViewById(R.id.ra_sek_media_controller_progress);
		progress.setOnSeekBarChangeListener(seekListener);
		// The bar counts in thousandths of the duration, not in milliseconds; setProgress and
		// onProgressChanged convert both ways.
		progress.setMax(1000);

		lblTime = (TextView) root.findViewById(R.id.ra_lbl_time);
		lblTimeCurrent = (TextView) root.findViewById(R.id.ra_lbl_time_current);
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		return root;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the bar; it hides after timeout ms, or stays while timeout is 0. */
	private void show(int timeout) {
		if (!showing && anchor != null) {
			setProgress();
			btnPause.requestFocus();
			disableUnsupportedButtons();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);
			anchor.addView(this, lp);
			showing = true;
		}
		updatePausePlay();
		updateFullScreen();
		// The progress is updated while the bar shows.
		post(showProgress);
		// Cancels any pending hide and schedules a new one, so each call restarts the countdown.
		removeCallbacks(fadeOut);
		if (timeout != 0) {
			postDelayed(fadeOut, timeout);
		}
	}

	private void hide() {
		if (anchor == null) {
			return;
		}
		if (showing) {
			anchor.removeView(this);
			// Stops the per-second updates. fadeOut is the only caller of hide, so it needs no
			// removal.
			removeCallbacks(showProgress);
			showing = false;
		}
	}

	private final Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			int pos = setProgress();
			if (!dragging && showing && player != null && player.isPlaying()) {
				// Schedules the next update for the next whole second of playback. At position
				// 12345 ms the delay is 1000 - 345 = 655 ms. Rescheduling stops while dragging,
				// once the bar is hidden, or when playback pauses; show starts it again.
				postDelayed(showProgress, 1000 - (pos % 1000));
			}
		}
	};

	/**
	 * Formats as mm:ss, or as h:mm:ss from one hour on, with seconds truncated. 65000 gives 01:05
	 * and 3725000 gives 1:02:05.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/** Puts the position on the seek bar and the times in the labels; returns the position. */
	private int setProgress() {
		if (player == null || dragging) {
			return 0;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (progress != null) {
			if (duration > 0) {
				// Uses long arithmetic so that 1000 * position cannot overflow an int. For
				// example, 30000 of 120000 ms gives 250. A duration of 0 or less leaves the thumb
				// where it was; the buffer percentage of 0 to 100 is scaled by 10 to the same
				// range.
				long pos = 1000L * position / duration;
				progress.setProgress((int) pos);
			}
			progress.setSecondaryProgress(player.getBufferPercentage() * 10);
		}
		if (lblTime != null) {
			lblTime.setText(stringForTime(duration));
		}
		if (lblTimeCurrent != null) {
			lblTimeCurrent.setText(stringForTime(position));
		}
		return position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch keeps the bar up for another timeout. Returning true consumes the touch, so
		// the views beneath the bar do not get it.
		show(DEFAULT_TIMEOUT);
		return true;
	}

	private void disableUnsupportedButtons() {
		if (player == null) {
			return;
		}
		if (btnPause != null && !player.canPause()) {
			btnPause.setEnabled(false);
		}
		// The seek bar is switched off only when the player can seek in neither direction. Nothing
		// in this class switches either control back on.
		if (progress != null && !player.canSeekBackward() && !player.canSeekForward()) {
			progress.setEnabled(false);
		}
	}

	private void updatePausePlay() {
		if (root == null || btnPause == null || player == null) {
			return;
		}
		if (player.isPlaying()) {
			btnPause.setImageResource(R.drawable.ic_media_pause);
		} else {
			btnPause.setImageResource(R.drawable.ic_media_play);
		}
	}

	private void updateFullScreen() {
		if (root == null || btnFullScreen == null || player == null) {
			return;
		}
		if (player.isFullScreen()) {
			btnFullScreen.setImageResource(R.drawable.ic_media_fullscreen_shrink);
		} else {
			btnFullScreen.setImageResource(R.drawable.ic_media_fullscreen_stretch);
		}
	}

	private void doPauseResume() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		updatePausePlay();
	}

	private void doToggleFullScreen() {
		if (player == null) {
			return;
		}
		player.toggleFullScreen();
		updateFullScreen();
	}

	private final View.OnClickListener pauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doPauseResume();
			show(DEFAULT_TIMEOUT);
		}
	};

	private final View.OnClickListener fullScreenListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doToggleFullScreen();
			show(DEFAULT_TIMEOUT);
		}
	};

	/**
	 * While the thumb is dragged the bar stays up and the progress updates stop; the player seeks
	 * as it moves.
	 */
	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Keeps the bar up for an hour while dragging. The flag is set and showProgress
			// removed after show, because show itself posts showProgress and that post must be
			// dropped too.
			show(3600000);
			dragging = true;
			removeCallbacks(showProgress);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int value, boolean fromuser) {
			if (player == null || !fromuser) {
				return;
			}
			long duration = player.getDuration();
			// Converts the bar value back to milliseconds: value 250 of a 200000 ms duration seeks
			// to 50000. The player seeks on every move the user makes, not only on release.
			int newposition = (int) ((duration * value) / 1000L);
			player.seekTo(newposition);
			if (lblTimeCurrent != null) {
				lblTimeCurrent.setText(stringForTime(newposition));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// Cleared before setProgress, which returns early while dragging. show then restarts
			// the updates and replaces the hour-long timeout with the default one.
			dragging = false;
			setProgress();
			updatePausePlay();
			show(DEFAULT_TIMEOUT);
		}
	};
}
