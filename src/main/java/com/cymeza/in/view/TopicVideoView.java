/*
 * Shows a question's media area. Every initData branch shows the image and hides the video
 * container, and an .mp4 URL also gets a play button that launches RAPlayVideoFullScreenActivity.
 * As a SurfaceHolder.Callback, it creates a new MediaPlayer when the surface is created and
 * prepares the URL in a background AsyncTask, then hides the progress bar and opens a full-screen
 * dialog. onPrepared attaches the controller and starts playback. The controller-facing methods
 * forward to the current MediaPlayer, so they need surfaceCreated to have run first.
 */
package com.cymeza.in.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cymeza.in.R;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.RAPlayVideoFullScreenActivity;
import com.cymeza.in.lib.ui.VideoFullScreenDialog;
import com.cymeza.in.lib.view.RAVideoController;

import java.io.IOException;

public class TopicVideoView implements MediaPlayer.OnPreparedListener, View.OnTouchListener,
        RAVideoController.MediaPlayerControl, SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Anchored to containerVideo in onPrepared. Touching the surface shows it.
     */
    private RAVideoController controller;

    private SurfaceView videoSurface;

    /**
     * Null until surfaceCreated. A new player replaces the reference each time the surface is
     * created.
     */
    private MediaPlayer mediaPlayer;

    private FrameLayout containerVideo;

    private RelativeLayout containerImage;

    private SurfaceHolder videoHolder;

    private static final String TAG = TopicVideoView.class.getSimpleName();

    private ProgressBar progressBar;

    private ImageView imgQuestion;

    private View videoPlayButton;

    /** Data mapping */
    private String urlVideo;

    private Context context;
    
    /**
     * Used only to check that the host is still attached before the dialog opens.
     */
    private Fragment fragment;

    public TopicVideoView(Context context, View v, Fragment fr) {
        this.context = context;
        this.fragment = fr;
        this.initViews(v);
    }

    private void initViews(View v) {
        controller = new RAVideoController(context);
        containerVideo = (FrameLayout)v.findViewById(R.id.container_video_surface);
        containerImage = (RelativeLayout)v.findViewById(R.id.layout_img_topic_detail);
        progressBar = (ProgressBar)v.findViewById(R.id.prog_topic_detail_question);
        // Draws the progress bar above its sibling views in the same parent.
        progressBar.bringToFront();
        imgQuestion = (ImageView)v.findViewById(R.id.img_topic_detail_question);
        videoSurface = (SurfaceView)v.findViewById(R.id.video_topic_detail_question);
        videoHolder = videoSurface.getHolder();
        videoHolder.addCallback(this);
        videoSurface.setOnTouchListener(this);
        videoPlayButton = v.findViewById(R.id.img_video_player);
    }

    public void initData(String urlImage, String urlVideo) {
        this.urlVideo = urlVideo;
        // Null and empty URLs both count as having no video.
        boolean noVideo = (urlVideo == null || urlVideo.isEmpty());
        // The play button is hidden by default; only the .mp4 branch shows it.
        videoPlayButton.setVisibility(View.GONE);
        if (noVideo) {
            containerVideo.setVisibility(View.GONE);
            containerImage.setVisibility(View.VISIBLE);
            ((RAMainActivity)context).getImageCached().loadImage(urlImage, imgQuestion);
        } else {
            // The match is case-sensitive. For example, "clip.mp4" gets a play button, but
            // "clip.MP4" falls to the image-only branch.
            if (urlVideo.toString().endsWith(".mp4")) {
                containerVideo.setVisibility(View.GONE);
                containerImage.setVisibility(View.VISIBLE);
                videoPlayButton.setVisibility(View.VISIBLE);
                videoPlayButton.setOnClickListener(this);
                ((RAMainActivity)context).getImageCached().loadImage(urlImage, imgQuestion);
            } else {
                containerVideo.setVisibility(View.GONE);
                containerImage.setVisibility(View.VISIBLE);
                ((RAMainActivity)context).getImageCached().loadImage(urlImage, imgQuestion);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The progress bar stays up until the background prepare ends, whether or not it
        // succeeded.
        progressBar.setVisibility(View.VISIBLE);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        // Uses urlVideo from the last initData. setDataSource and prepare run off the UI thread.
        new RAPlayerAsync().execute(urlVideo);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.i(TAG, "surfaceChanged");
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(containerVideo);
        // Starts only if the player is not already playing.
        if (!getMediaPlayer().isPlaying()) {
            getMediaPlayer().start();
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0 percent buffered.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
       return getMediaPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return getMediaPlayer().getDuration();
    }

    @Override
    public boolean isPlaying() {
        return getMediaPlayer().isPlaying();
    }

    @Override
    public void pause() {
        getMediaPlayer().pause();
    }

    @Override
    public void seekTo(int i) {
        getMediaPlayer().seekTo(i);
    }

    @Override
    public void start() {
        // Starting through the controller also opens the full-screen dialog, so each such start
        // shows a new dialog.
        getMediaPlayer().start();
        openVideoInFullScreen();
    }

    private void openVideoInFullScreen() {
        // getActivity() is null once the fragment is detached, and then only a debug line is
        // logged.
        if (fragment.getActivity() != null) {
            VideoFullScreenDialog dlg = new VideoFullScreenDialog(
                    context, videoHolder, mediaPlayer);
            dlg.show();
        } else {
            Log.d(TAG, "don't open video in full screen");
        }
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        if (controller != null) {
            controller.show();
        }
        // Returns false so the touch is not consumed.
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;

    }

    @Override
    public void toggleFullScreen() {

    }

    /** Prepares the media player in the background */
    class RAPlayerAsync extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Any of the four caught exceptions leaves prepared false; only
            // IllegalArgumentException is logged.
            Boolean prepared = false;
            try {
                Log.i(TAG, "URL : " + params[0]);
                getMediaPlayer().setDataSource(params[0]);
                getMediaPlayer().setDisplay(videoHolder);
                getMediaPlayer().prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                Log.e("IllegarArgument", e.getMessage());
            } catch (SecurityException e) {
            } catch (IllegalStateException e) {
            } catch (IOException e) {
            }
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread. The same steps follow success and failure alike, since result
            // is not checked.
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            videoSurface.setBackgroundColor(context.getResources().getColor(R.color.ra_color_transparent));
            openVideoInFullScreen();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Returns null before surfaceCreated has run.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public ImageView getImgQuestion() {
        return imgQuestion;
    }

    @Override
    public void onClick(View view) {
        // Only the play button is handled. The image container's current height is passed along to
        // the full-screen activity.
        switch (view.getId()) {
            case R.id.img_video_player:
                RAPlayVideoFullScreenActivity.playVideo(context, urlVideo,
                        containerImage.getHeight());
                break;
        }
    }
}
