/*
 * Binds ContentInfo media items to rows with a type icon, a title and a play button, playing audio
 * inline and passing video items to the hosting RAMainActivity. Audio buttons route to this
 * adapter's onClick, which drives one static MediaPlayer through state held in intialStage,
 * playPause and each item's isItemSelected flag. The first tap on an item prepares its URL in
 * RAPlayerAsync, a background task that shows a buffering dialog and starts playback once
 * prepared. Later taps pause and resume, and a tap on a different item resets the player first.
 * Video and YouTube rows call onYoutubeItemPressed or onVideoItemPressed on the activity instead.
 */
package com.cymeza.in.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeza.in.R;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.util.StringUtil;

import java.io.IOException;
import java.util.List;

public class RAMediaAdapter extends ArrayAdapter<ContentInfo> implements View.OnClickListener {
    private Context context;
    private String titleHeader;
    private List<ContentInfo> contentInfos;
    private static LayoutInflater inflater = null;
    /**
     * This field is static, so one player is shared by all instances. Each four-argument
     * construction releases and replaces it. The three-argument constructor creates no player and
     * no selection array, so onClick and selection rely on the other constructor having run.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * True once a tap has started or requested playback and the button shows pause; a pause,
     * completion, failed prepare or switch to another item sets it back to false.
     */
    private boolean playPause;
    /**
     * True until a source has been prepared and started; while true, the next tap must prepare a
     * new source instead of resuming.
     */
    private boolean intialStage = true;
    /**
     * Holds only selected positions mapped to true, because deselected ones are deleted, so its
     * size counts the selections.
     */
    private SparseBooleanArray selectedItemsIds;
	/**
	 * Stays null when the three-argument constructor is used, until getView binds a video row.
	 */
	private TopicType topicType;

    public RAMediaAdapter(Context context, List<ContentInfo> contentInfos, TopicType topicType, String titleHeader) {
        super(context, R.layout.ra_topic_content_media_item, contentInfos);
        this.context = context;
		this.topicType = topicType;
        this.titleHeader = titleHeader;
        this.contentInfos = contentInfos;
        selectedItemsIds = new SparseBooleanArray();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Releases the player an earlier instance created before the shared reference is replaced.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

	/**
	 * Leaves topicType null and creates neither a player nor a selection array.
	 */
	public RAMediaAdapter(Context context, List<ContentInfo> contentInfos, String titleHeader) {
		super(context, R.layout.ra_topic_content_media_item, contentInfos);
		this.context = context;
		this.titleHeader = titleHeader;
		this.contentInfos = contentInfos;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
        return this.contentInfos.size();
    }

    @Override
    public ContentInfo getItem(int position) {
        return this.contentInfos.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    public List<ContentInfo> getContentInfos() {
        return this.contentInfos;
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for an absent key, so toggling an unselected
        // position selects it.
        selectView(position, !selectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the array instead of clearing it, then redraws so rows drop any selected look.
        selectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value) {
            selectedItemsIds.put(position, value);
        } else {
            selectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            v = inflater.inflate(R.layout.ra_topic_content_media_item, null);
            ViewHolder h = new ViewHolder();
            h.lblQueAlt = (TextView) v.findViewById(R.id.lbl_topic_articles_question_alt);
            h.container = (LinearLayout) v.findViewById(R.id.layout_video_container);
            h.icMini = (ImageView) v.findViewById(R.id.img_topic_media_type);
            h.btnPlay = (ImageButton) v.findViewById(R.id.img_topic_articles_audio_video);
            v.setTag(h);
        }

        final ContentInfo content = contentInfos.get(position);
        if (content != null) {
            ViewHolder h = (ViewHolder) v.getTag();
            // Compares the type case-insensitively, so "Audio" and "AUDIO" also count as audio.
            final boolean isAudio = content.getType().
                    equalsIgnoreCase("audio");
			final boolean isYoutube = StringUtil.isYoutubeUrl(content.getUrl());
            // Audio buttons are handled by this adapter's onClick, which reads the content back
            // from the button's tag. Audio rows clear the container listener a recycled video row
            // may have left.
            if (isAudio) {
                h.btnPlay.setBackgroundResource(R.drawable.ra_ic_player);
                h.btnPlay.setOnClickListener(this);
                h.btnPlay.setTag(content);
                h.container.setOnClickListener(null);
                h.icMini.setBackgroundResource(R.drawable.ic_audio_mini);
            } else {
                h.icMini.setBackgroundResource(R.drawable.ic_video_mini);
				h.btnPlay.setBackgroundResource(R.drawable.ra_ic_player);
                h.btnPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RAMainActivity activity = (RAMainActivity) context;
						// In this branch isAudio is false, so only isYoutube decides between the
						// two activity calls.
						if (isAudio || isYoutube) {
							activity.onYoutubeItemPressed(content, topicType, titleHeader);
						} else {
							activity.onVideoItemPressed(content, topicType, titleHeader);
						}
					}
				});
				// Assigns the field, so the default stays in place for later rows and for the
				// listeners created here.
				topicType = topicType != null ? topicType : TopicType.LEARNING_ENGLISH;
				h.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RAMainActivity activity = (RAMainActivity) context;
						if (isAudio || isYoutube) {
							activity.onYoutubeItemPressed(content, topicType, titleHeader);
						} else {
							activity.onVideoItemPressed(content, topicType, titleHeader);
						}
					}
				});
            }
            h.icMini.requestFocus();
            h.lblQueAlt.setText(content.getTitle());
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row's ContentInfo, set in getView when the audio button was bound.
        final ContentInfo content = (ContentInfo) v.getTag();

        // If another row's source is loaded, playback stops and the player resets to its initial stage.
        // playPause becomes false, so this tap then starts the tapped content.
        if (!intialStage && !content.isItemSelected) {
            intialStage = true;
            playPause = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
            for (ContentInfo c : contentInfos) c.isItemSelected = false;
            notifyDataSetChanged();
        }

        if (!playPause) {
            v.setBackgroundDrawable(null);
            v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ra_ic_pause));
            v.requestFocus();
            // In the initial stage the source must be prepared off the UI thread; otherwise the
            // current item is loaded and paused, and start resumes it. Trace: tap A prepares it;
            // tap A again pauses; a third tap on A resumes; a tap on B resets the player and then
            // prepares B.
            if (intialStage) {
                new RAPlayerAsync(v).execute(content.getUrl());
            } else {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    content.isItemSelected = true;
                }
            }
            // Set before preparing finishes; onPostExecute sets it back to false if preparing
            // fails.
            playPause = true;
        } else {
            v.setBackgroundResource(R.drawable.ra_ic_player);
            // pause is called only while playing, for example not while a source is still being
            // prepared.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playPause = false;
        }
    }

    static class ViewHolder {
        LinearLayout container;
        ImageView icMini;
        TextView lblQueAlt;
        ImageButton btnPlay;
    }


    private class RAPlayerAsync extends AsyncTask<String, Void, Boolean> {
        /**
         * Created when the task is constructed inside onClick, on the UI thread, using the
         * adapter's context.
         */
        ProgressDialog progress = new ProgressDialog(context);
        ContentInfo content;
        View v;

        public RAPlayerAsync(View v) {
            super();
            this.content = (ContentInfo) v.getTag();
            this.v = v;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared;

            try {
                // The player must be idle here; a new player, reset in onClick, the completion
                // listener and a failed prepare all leave it that way.
                mediaPlayer.setDataSource(params[0]);
                // On completion, the initial stage and the play icon come back, so the next tap
                // prepares the source again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        intialStage = true;
                        playPause = false;
                        v.setBackgroundResource(R.drawable.ra_ic_player);
                        content.isItemSelected = false;
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });
                // prepare blocks until the source is ready, which is why it runs in doInBackground
                // off the UI thread.
                mediaPlayer.prepare();
                prepared = true;

            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;

            } catch (SecurityException e) {
                prepared = false;

            } catch (IllegalStateException e) {
                prepared = false;

            } catch (IOException e) {
                prepared = false;
            }

            // Any of the four caught exceptions leads to false, which onPostExecute treats as a
            // failed load.
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (progress.isShowing()) {
                progress.cancel();
            }

            // only start playback when the source could be prepared
            if (Boolean.TRUE.equals(aBoolean)) {
                // Runs on the UI thread after preparing, so the view and the player state can be
                // updated here.
                v.setBackgroundResource(R.drawable.ra_ic_pause);
                mediaPlayer.start();
                content.isItemSelected = true;
                intialStage = false;
            } else {
                // On failure, the play icon and playPause are restored and the player is reset;
                // intialStage stays true, so the next tap tries to prepare again.
                v.setBackgroundResource(R.drawable.ra_ic_player);
                playPause = false;
                mediaPlayer.reset();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is showing
            // while the source buffers.
            progress.setMessage("Buffering...");
            progress.show();
        }
    }

}
