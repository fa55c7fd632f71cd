/*
 * Shows a MediaPlayer's video full screen in a dialog. Once the dialog's SurfaceView has a
 * surface, surfaceCreated points the player at it and sizes the surface's container to the video's
 * aspect ratio. Dismissing the dialog points the player back at the holder passed in. Only the
 * player's display changes here: it is never started, paused or released.
 */
package com.cymeza.in.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cymeza.in.lib.R;

/**
 * Full-screen dialog that shows a playing MediaPlayer on its own surface. The player keeps
 * playing; on dismiss its display goes back to the holder it was drawing on before.
 */
public class VideoFullScreenDialog extends Dialog implements SurfaceHolder.Callback,
		DialogInterface.OnDismissListener {

	private SurfaceHolder parentHolder;
	private MediaPlayer mediaPlayer;

	private FrameLayout videoContainer;
	private FrameLayout videoSurfaceContainer;
	private SurfaceView surface;

	public VideoFullScreenDialog(Context context, SurfaceHolder parentHolder, MediaPlayer mediaPlayer) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.parentHolder = parentHolder;
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mediaplayer);
		videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
		videoSurfaceContainer = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
		surface = (SurfaceView) findViewById(R.id.surface);
		// The callback is added after the layout is set, so fitVideo can read the container; it
		// leaves the size alone while the container is still unmeasured.
		surface.getHolder().addCallback(this);
		setOnDismissListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
		fitVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Output returns to the holder given at construction.
		mediaPlayer.setDisplay(parentHolder);
	}

	/** Sizes the surface to the video's aspect ratio inside the screen. */
	private void fitVideo() {
		int videoW = mediaPlayer.getVideoWidth();
		int videoH = mediaPlayer.getVideoHeight();
		int screenW = videoContainer.getWidth();
		int screenH = videoContainer.getHeight();
		if (videoW <= 0 || videoH <= 0 || screenW <= 0 || screenH <= 0) {
			return;
		}
		ViewGroup.LayoutParams lp = videoSurfaceContainer.getLayoutParams();
		// Compares the aspect ratios by cross-multiplying, with no division. The relatively wider
		// side fills the screen; e.g. a 1280x720 video in a 1080x1920 container gives 1080x607.
		if (videoW * screenH > videoH * screenW) {
			lp.width = screenW;
			lp.height = screenW * videoH / videoW;
		} else {
			lp.width = screenH * videoW / videoH;
			lp.height = screenH;
		}
		videoSurfaceContainer.setLayoutParams(lp);
	}
}
