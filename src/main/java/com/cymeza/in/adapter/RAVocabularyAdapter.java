/*
 * Binds a list of ContentInfo items to rows that show each item's HTML text beside a play/pause
 * button, and plays the item's audio URL when that button is tapped. The button carries its
 * ContentInfo as a tag: onClick reads the item's isItemSelected flag to choose between stopping
 * and playing, and getView turns that flag into the pause or play icon. Playback goes through one
 * static MyMediaPlayer shared by every adapter instance. stopCurrentMedia releases it, and each
 * RAPlayerAsync creates a new one, prepares it asynchronously and starts it only if its item is
 * still selected when preparation ends.
 */
package com.cymeza.in.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeza.in.R;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.util.StringUtil;
import com.cymeza.in.util.WebtrendsUtil;

import java.io.IOException;
import java.util.List;

public class RAVocabularyAdapter extends ArrayAdapter<ContentInfo> implements OnClickListener {

	private static final String TAG = RAVocabularyAdapter.class.getSimpleName();

	private Context context;
	/**
	 * Positions marked by selectView; a position is stored only while true, so get() returns false
	 * for every other position.
	 */
	private SparseBooleanArray selectedItemsIds;
	private List<ContentInfo> contentInfos;
	private static LayoutInflater inflater;
	/**
	 * Set in the RAPlayerAsync constructor, and read by stopCurrentMedia and finalize across all
	 * adapter instances.
	 */
	private static MyMediaPlayer mediaPlayer;
	

	public RAVocabularyAdapter(Context context, List<ContentInfo> objects, String subTitle) {
		super(context, R.layout.ra_topic_content_vocabulary_item, objects);
		this.contentInfos = objects;
		this.context = context;
		selectedItemsIds = new SparseBooleanArray();
		// The inflater is static, so each new adapter replaces the one that getView uses in every
		// instance.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return contentInfos.size();
	}

	@Override
	public ContentInfo getItem(int position) {
		return contentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids follow the order of the list rather than the items.
		return position;
	}

	public List<ContentInfo> getContentInfos() {
		return contentInfos;
	}

	public void setContentInfos(List<ContentInfo> contentInfos) {
		// Only swaps the list reference; rows redraw only after the caller calls
		// notifyDataSetChanged.
		this.contentInfos = contentInfos;
	}

	public void toggleSelection(int position) {
		// Flips the stored state: an unstored position reads as false and so becomes selected.
		selectView(position, !selectedItemsIds.get(position));
	}

	public void removeSelection() {
		selectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value) {
		if (value)
			selectedItemsIds.put(position, value);
		else
			selectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// Only a freshly inflated row gets a ViewHolder; a recycled row keeps the holder set here,
		// which the getTag lookup below relies on.
		if (convertView == null) {
			v = inflater.inflate(R.layout.ra_topic_content_vocabulary_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.lblQueAlt = (TextView) v.findViewById(R.id.lbl_vocabulary_title);
			holder.btnPlay = (ImageButton) v.findViewById(R.id.img_vocabulary_icon);
			holder.container = (LinearLayout) v.findViewById(R.id.layout_vocabulary_container);
			holder.mBottomDivider = (TextView) v.findViewById(R.id.lbl_bottom_divider);
			v.setTag(holder);
		}

		ContentInfo content = contentInfos.get(position);
		
		if( content != null) {
			ViewHolder holder = (ViewHolder) v.getTag();
			//Fix empty lines after content
			String html = content.getText().replaceAll("<p>&nbsp;</p>", "");
			holder.lblQueAlt.setText(StringUtil.noTrailingwhiteLines(Html.fromHtml(html)));

			// The icon follows the item's flag, so a recycled row shows pause only when its
			// current item is marked as playing.
			if (content.isItemSelected) {
				holder.btnPlay.setBackgroundResource(R.drawable.ra_ic_pause);
			} else {
				holder.btnPlay.setBackgroundResource(R.drawable.ra_ic_player);
			}
			holder.btnPlay.setOnClickListener(this);
			// The tag lets onClick find the row's item without knowing its position.
			holder.btnPlay.setTag(content);
			
			if (holder.mBottomDivider != null) {
				// Hides the divider on the last row only: with 5 items, position 4 gives 4 + 1 ==
				// 5, so GONE.
				holder.mBottomDivider.setVisibility(position + 1 == contentInfos.size() ? View.GONE : View.VISIBLE);
            }
		}
		
		return v;
	}

	@Override
	public void onClick(View v) {
		ContentInfo content = (ContentInfo) v.getTag();
	
		// A tap on the playing item stops it; a tap on any other item first stops and releases the
		// current player, then starts this one.
		if (content.isItemSelected) {
			stopCurrentMedia(content);
		} else {
			stopCurrentMedia(null);
			playMedia(v);
		}
	}

	private void playMedia(View v) {
		// Shows the pause icon on the tapped button at once, before any redraw of the list.
		v.setBackgroundDrawable(null);
		v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ra_ic_pause));

		ContentInfo content = (ContentInfo) v.getTag();
		// Set before the task starts, because onPrepared starts playback only while this flag is
		// still true.
		content.isItemSelected = true;
		v.requestFocus();

		new RAPlayerAsync(v).execute(content.getUrl());
	}

	private void stopCurrentMedia(ContentInfo content) {
		// content is null when the caller only needs the current player stopped; the player's own
		// item is cleared below either way.
		if (content != null) {
			content.isItemSelected = false;
		}
		
		if (mediaPlayer != null) {
			mediaPlayer.getContentInfo().isItemSelected = false;
			
			// isPlaying() and stop() throw IllegalStateException in some player states. The
			// exception is caught so release() still runs.
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mediaPlayer.release();
		}
		
		// Redraws every row so the play and pause icons match the cleared flags.
		notifyDataSetChanged();
	}

	@Override
	protected void finalize() throws Throwable {
		// The player is shared by all instances, so it is only stopped here when this adapter
		// started it.
		if (mediaPlayer != null && mediaPlayer.getAdapter() == this) {
			stopCurrentMedia(null);
		}
		super.finalize();
	}

	private class MyMediaPlayer extends MediaPlayer {

		/**
		 * The item this player was created for; the prepared and error callbacks reach its flag
		 * through it.
		 */
		ContentInfo contentInfo;

		@Override
		public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
			super.setDataSource(path);
		}

		public ContentInfo getContentInfo() {
			return contentInfo;
		}

		public void setContentInfo(ContentInfo contentInfo) {
			this.contentInfo = contentInfo;
		}

		public RAVocabularyAdapter getAdapter() {
			// Returns the adapter that created this player, which finalize compares with itself.
			return RAVocabularyAdapter.this;
		}

	}

	/**
	 * The constructor runs on the calling thread, so the static player is replaced before
	 * doInBackground starts. The task keeps its own player, which a later tap may replace.
	 */
	private class RAPlayerAsync extends AsyncTask<String, Void, Boolean> implements OnPreparedListener, OnErrorListener {

		/**
		 * Item, tapped view and player captured when the task is created; the completion listener
		 * uses all three.
		 */
		ContentInfo content;
		View v;
		MyMediaPlayer player;

		public RAPlayerAsync(View v) {
			content = (ContentInfo) v.getTag();
			mediaPlayer = player = new MyMediaPlayer();
			mediaPlayer.setContentInfo(content);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.v = v;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// Listeners are attached before prepareAsync, so the prepared and error callbacks
				// are in place when preparation ends.
				player.setOnPreparedListener(this);
				player.setDataSource(params[0]);
				player.setOnErrorListener(this);

				player.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						// Puts back the play icon and clears the flag, so the next tap on this row
						// plays again instead of stopping.
						v.setBackgroundDrawable(null);
						v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ra_ic_player));

						content.isItemSelected = false;

						player.stop();
						player.reset();
					};
				});

				// Returns at once; preparation goes on and ends in onPrepared or onError.
				player.prepareAsync();
				String appName = context.getResources().getString(R.string.app_data_source_name);
				// The metadata content type is passed only when the item has metadata, otherwise
				// null.
				WebtrendsUtil.onInstanceMedia(appName, content.getUrl() ,content.getType(), (content.getMetadata() != null) ? content.getMetadata().getContentType() : null);

			} catch (IllegalArgumentException e) {
				Log.d(TAG, "RAPlayerAsync - IllegalArgumentException", e);
			} catch (SecurityException e) {
				Log.d(TAG, "RAPlayerAsync - SecurityException", e);
			} catch (IllegalStateException e) {
				Log.d(TAG, "RAPlayerAsync - IllegalStateException e", e);
			} catch (IOException e) {
				Log.d(TAG, "RAPlayerAsync - IOException e", e);
			}

			// Always false; onPostExecute does not read the result.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			MyMediaPlayer mmp = (MyMediaPlayer) mp;
			// Starts only if the item is still selected, so a stop tapped during preparation keeps
			// the player silent.
			if (mmp.getContentInfo().isItemSelected()) {
				mp.start();
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			MyMediaPlayer mmp = (MyMediaPlayer) mp;
			mmp.getContentInfo().isItemSelected = false;
			// Returning false makes MediaPlayer call the completion listener as well, which resets
			// the row's icon and the player.
			return false;
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById for recycled rows.
	 */
	static class ViewHolder {
		TextView lblQueAlt;
		ImageButton btnPlay;
		LinearLayout container;
		TextView mBottomDivider;
	}

}
