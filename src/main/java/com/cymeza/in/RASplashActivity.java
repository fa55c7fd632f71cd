/*
 * Shows a splash video chosen by screen size while, in parallel, checking the content version,
 * caching content and media for recent versions and loading about and share XML. onCreate mutes
 * the music stream if the ringer volume is zero, starts the version check and the video, launches
 * the background XML task and then tries openMainScreen once. openMainScreen goes ahead only when
 * there is no network or the video has finished, and the isOpenMainScreen and mIsDestroying flags
 * stop a second launch. Content and media caching walk backwards from the newest version: each
 * ContentAsync or MediaAsync stores one version, then requests the first older version that is
 * missing, down to a floor.
 */
package com.cymeza.in;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.cymeza.in.async.RAAsyncTask;
import com.cymeza.in.lib.ForceLoadType;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.model.ContentCollection;
import com.cymeza.in.lib.model.MediaCollection;
import com.cymeza.in.lib.model.VersionInfo;
import com.cymeza.in.lib.util.AndroidUtil;
import com.cymeza.in.lib.util.FileAccessUtil;
import com.cymeza.in.lib.util.StringUtil;
import com.cymeza.in.lib.xml.XmlUtil;
import com.cymeza.in.util.ShareUtil;
import com.cymeza.in.util.Util;
import com.cymeza.in.util.WebtrendsUtil;
import com.facebook.AppEventsLogger;
import com.google.gson.Gson;
import com.webtrends.mobile.android.WebtrendsActivity;

import java.util.List;
import java.util.Vector;

public class RASplashActivity extends WebtrendsActivity implements MediaPlayer.OnCompletionListener {
	private final static String TAG = RASplashActivity.class.getSimpleName();
	private AudioManager audio;
	/**
	 * Music volume saved before muting so onStop can restore it; it stays 0 when the ringer volume
	 * was positive, and onStop then leaves the volume alone.
	 */
	private int currentVolume = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ra_splash_activity);
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
		// A zero ringer volume is taken as the device being silent, so the splash audio on the
		// music stream is muted as well.
		if (ringVolume <= 0) {
			currentVolume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );
			setVolume(0);
		}
		
		app = (RAApplication) getApplication();
		// Starts as ALWAYS; the version check or the content walk later switches it to
		// FULL_CONTENT.
		app.setForceLoadContent(ForceLoadType.ALWAYS.getValue());

		loadCheckVersion();
		loadSplashThread();
		
	    startBackgroundTask();
	    // With no network this opens the main screen at once without waiting for the video;
	    // otherwise it returns, and onCompletion calls it again.
	    openMainScreen();
	}
	
	/**
	 * Flags 0 changes the level without showing the volume UI.
	 */
	private void setVolume(int volume) {
		audio.setStreamVolume( AudioManager.STREAM_MUSIC, volume, 0 );	
	}
	
	@Override
	public void onStart()
	{
		WebtrendsUtil.onInstanceActivityStart(app.getAppName(), "Activity Start");
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, RAApplication.MY_FACEBOOK_APP_ID);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Restores the music volume only if onCreate muted it and the earlier level was above
		// zero.
		if (currentVolume > 0) setVolume(currentVolume);
		
		WebtrendsUtil.onInstanceActivityStop(app.getAppName(), "Activity Stop");
		// Once stopped, the splash never resumes: the flag makes any later openMainScreen call a
		// no-op, and finish closes the activity.
		mIsDestroying = true;
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the event as handled, so the volume keys are consumed here.
		boolean isTakenCare = true;
		// Volume keys always adjust the music stream, matching setVolumeControlStream; every other
		// key, back included, goes to the base handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP: {
		        audio.adjustStreamVolume( AudioManager.STREAM_MUSIC,
		                AudioManager.ADJUST_RAISE,
		                AudioManager.FLAG_SHOW_UI );
		        break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
		        audio.adjustStreamVolume( AudioManager.STREAM_MUSIC,
		                AudioManager.ADJUST_LOWER,
		                AudioManager.FLAG_SHOW_UI );			
		        break;
			}
			default:
				isTakenCare = super.onKeyDown(keyCode, event);
				break;
	    }
	    return isTakenCare;  
	}

	private RAApplication app;
	private VideoView video;
	
	private void loadSplashThread() {
		Uri uri = Uri.parse(getSplashVideoPath());
		video = (VideoView)findViewById(R.id.ra_splash_video);
		video.setVideoURI(uri);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int h = metrics.heightPixels;
		int w = metrics.widthPixels;
		// The surface is fixed to the full display size in pixels.
		video.getHolder().setFixedSize(w, h);

		video.start();

		video.setOnCompletionListener(this);
	}
	
	private String getSplashVideoPath() {
		int id = getIdSplash();
		// Builds an android.resource URI from the package name and the numeric raw resource id.
		return "android.resource://" + getPackageName() + "/" + id;
	}
	
	private int getIdSplash() {
		// Entries are sorted by width and then by height, and the search below depends on that
		// order.
		Vector<SplashInfo> splashs = new Vector<SplashInfo>();
		splashs.add(new SplashInfo(480, 800, R.raw.splash_480_800 ));
		splashs.add(new SplashInfo(640, 1136, R.raw.splash_640_1136 ));
		splashs.add(new SplashInfo(720, 1280, R.raw.splash_720_1280 ));
		splashs.add(new SplashInfo(768, 1024, R.raw.splash_768_1024 ));
		splashs.add(new SplashInfo(768, 1184, R.raw.splash_768_1184 ));
		splashs.add(new SplashInfo(800, 1200, R.raw.splash_800_1200 ));
		splashs.add(new SplashInfo(800, 1205, R.raw.splash_800_1205 ));
		splashs.add(new SplashInfo(800, 1232, R.raw.splash_800_1232 ));
		splashs.add(new SplashInfo(1080, 1776, R.raw.splash_1080_1776 ));		
		splashs.add(new SplashInfo(1080, 1920, R.raw.splash_1080_1920 ));
		// The largest entry reuses the 800x1232 video.
		splashs.add(new SplashInfo(1600, 2464, R.raw.splash_800_1232 ));
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int h = metrics.heightPixels;
		int w = metrics.widthPixels;		
		
		// find the first splash larger than the screen, then step back to the last one that fits
		int index = 0;
		for (index = 0; index < splashs.size(); index++) {
			// For a 720x1280 screen, entries 0 to 2 pass (480<720, 640<720, then 720 equal with
			// 1280<=1280), but 768x1024 fails, so index 3 becomes 2 and splash_720_1280 is used.
			// For a 1440x2560 screen, the 1600 entry fails at index 10, so 1080x1920 is used.
			if (splashs.get(index).isEqualToOrLessThan(w, h)) {
				continue;
			}
			
			break;
		}
		
		// Index 0 means even the first entry is larger than the screen, so the smallest video is
		// used. If the loop finished with index 11 (every entry fits), stepping back gives the
		// last entry.
		if (index > 0) 
			index --;
		
		return splashs.get(index).id;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The flag lets openMainScreen proceed even when the network is available.
		isSplashFinished = true;
		openMainScreen();
	}
	
	private boolean isSplashFinished;
	
	/**
	 * Synchronized so the check and set of isOpenMainScreen happen as one step, because it is
	 * called from both onCreate and the completion callback; the flag is never reset, so at most
	 * one main-screen launch occurs.
	 */
	private synchronized void openMainScreen() {	
		if (!isOpenMainScreen && !isDestroying()) {
			if (!AndroidUtil.isNetworkAvailable(this) || isSplashFinished) {
				isOpenMainScreen = true;
				Intent intent = new Intent();
				intent.setClass(RASplashActivity.this, RAMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("is_flag_step", "true");
				startActivity(intent);
				finish();			
			}
		}
	}
	
	private boolean isDestroying() {
		return mIsDestroying;
	}

	private boolean mIsDestroying;
	private boolean isOpenMainScreen;
	
	@Override
	protected void onDestroy() {
		// Set before playback stops, so openMainScreen does nothing during teardown.
		mIsDestroying = true;
		if (video != null) {
			video.stopPlayback();
			video = null;
		}
		
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	private void loadCheckVersion() {
		final RAAsyncTask versionAsync = new RAAsyncTask(this);
		versionAsync.setAsyncTaskListener((new RAAsyncTask.RAAsyncTaskListener() {
			
			@Override
			public void onTaskError(String msg) {
				versionAsync.cancel(true);
				Log.i(TAG, msg);
			}
			
			@Override
			public void onTaskComplete(String result) {
				// Blocks the calling thread until the application's database-init thread ends, so
				// the stored-version lookups below run after initialization.
				VersionInfo newVersion = new Gson().fromJson(result, VersionInfo.class);
				if (app.getInitDBThread() != null) {
					try {
						app.getInitDBThread().join();
					}
					catch(InterruptedException e) {
						Log.e(TAG, "onTaskComplete - InterruptedException", e);
					}
				}
				
				Log.i(TAG, "----- start checking new version -----");
				Log.i(TAG, "latest version id: " + newVersion.getVersion());
				VersionInfo vi = Util.getLatestVersion();
				
				// A new server version is saved and the version list is refreshed before caching.
				// An unchanged version switches to FULL_CONTENT instead, but both branches request
				// that version's content and media.
				if (newVersion.getVersion().intValue() != vi.getVersion().intValue()) {
	        		Util.saveVersion(newVersion);;	      
	        		app.saveVersion(result);
	        		app.setVersions(Util.getVersionsByHistory(app.getHistoryDateCount(), app.getMaxFeedNumber()));
	        		
					Log.i(TAG, String.format("calling today content: %d of %d", newVersion.getVersion().intValue(), newVersion.getVersion().intValue() - app.getNumberOfLatestVersion()));
					
        			cachedContents(newVersion.getVersion());
		        	cachedMedias(newVersion.getVersion());
				}
				else {
					app.setForceLoadContent(ForceLoadType.FULL_CONTENT.getValue());
	        		
					cachedContents(newVersion.getVersion());
		        	cachedMedias(newVersion.getVersion());				    	
				}
	        	
				versionAsync.cancel(true);
			}

		}));

		 String url = app.getUrl(JsonType.VERSION);
		 Log.d(TAG, url);
		 // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool lets
		 // these downloads run in parallel.
		 if (AndroidUtil.hasHoneycomb()) {
			 versionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		 }
		 else {
			 versionAsync.execute(url);
		 }
	}
	
	@SuppressLint("NewApi")
	private void cachedContents(final int version) {
		final RAAsyncTask contentAsync = new RAAsyncTask(this);
		contentAsync.setAsyncTaskListener((new RAAsyncTask.RAAsyncTaskListener() {
			
			@Override
			public void onTaskError(String msg) {
				contentAsync.cancel(true);
				Log.i(TAG, msg);
			}
			
			@Override
			public void onTaskComplete(String result) {
		        if (AndroidUtil.hasHoneycomb()) {
		        	// The JSON and the version are passed as strings because the task's parameters
		        	// are String.
		        	new ContentAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result, String.valueOf(version));
				}
				else {
					new ContentAsync().execute(result, String.valueOf(version));
				}
				contentAsync.cancel(true);
			}

		}));
		 // The URL template takes the version number through %d.
		 String url = String.format(app.getUrl(JsonType.TODAY), version);
		 Log.d(TAG, url);
		 if (AndroidUtil.hasHoneycomb()) {
			 contentAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		 }
		 else {
			 contentAsync.execute(url);
		 }
	}

	private class ContentAsync extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try
			{
				ContentCollection content = new Gson().fromJson(params[0], ContentCollection.class);
				int version = Integer.parseInt(params[1]);
				Util.initContents(content, version);

				// The floor is the app version minus the number of recent versions to keep, and
				// never less than 1. For example, version 50 keeping 7 gives a floor of 43, while
				// version 5 keeping 7 gives 1.
				int minVersion = 1;
				if (app.getVersion() - app.getNumberOfLatestVersion() > 0) {
					minVersion = app.getVersion() - app.getNumberOfLatestVersion();
				}
				
				// Only the first missing older version is requested, and break keeps one request
				// going per chain; that request's task continues the walk. For example, with a
				// floor of 43 after storing 50, it skips 49 if it exists and fetches 48.
				for (int i = version - 1; i >= minVersion; i--) {
					Log.i(TAG, String.format("calling ContentAsync %d of %d", i, minVersion));

					if (!Util.isVersionExisted(i)) {
						Util.saveVersion(new VersionInfo(i, null));
						cachedContents(i);
						break;
					}
				}
				
				// Runs only in the task for the version just above the floor, such as 44 with
				// floor 43. If every older version already exists, the walk stops before reaching
				// that point and this branch never runs.
				if (version - 1 == minVersion) {
					app.setForceLoadContent(ForceLoadType.FULL_CONTENT.getValue());
	        		
					testVersion();					
				}				
				
				cancel(true);
			}
			catch(Exception e)
			{
				Log.e(TAG, "ContentAsync.doInBackground - Exception", e);
			}
			
			return null;
		}
	}

	private void testVersion() {
		// Logs every stored version and date joined with " - ", then the latest one.
		List<VersionInfo> vInfos = Util.getAllVersion();
		StringBuilder sb = new StringBuilder();							
		for (VersionInfo v : vInfos) {
			if (sb.length() > 0)
				sb.append(String.format(" - v: %s d: %s", String.valueOf(v.getVersion()), v.getDate()));
			else 
				sb.append(String.format(" v: %s d: %s", String.valueOf(v.getVersion()), v.getDate()));				
		}
		Log.i(TAG, String.format("AppVersion result: %s", sb.toString()));
		VersionInfo latest = Util.getLatestVersion();
		Log.i(TAG, String.format("AppVersion Latest: v: %d d: %s", latest.getVersion(), latest.getDate()));		
	}
	
	@SuppressLint("NewApi")
	private void cachedMedias(final int version) {
		final RAAsyncTask mediaAsync = new RAAsyncTask(this);
		mediaAsync.setAsyncTaskListener((new RAAsyncTask.RAAsyncTaskListener() {
			
			@Override
			public void onTaskError(String msg) {
				mediaAsync.cancel(true);
				Log.i(TAG, msg);
			}
			
			@Override
			public void onTaskComplete(String result) {
		        if (AndroidUtil.hasHoneycomb()) {
		        	new MediaAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result, String.valueOf(version));
				}
				else {
					new MediaAsync().execute(result, String.valueOf(version));
				}
				mediaAsync.cancel(true);
			}

		}));
		 String url = String.format(app.getUrl(JsonType.MEDIA_VERSION), version);
		 Log.d(TAG, url);
		 if (AndroidUtil.hasHoneycomb()) {
			 mediaAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		 }
		 else {
			 mediaAsync.execute(url);
		 }
	}
	
	/**
	 * Follows the same backward walk as ContentAsync for media, but records no placeholder version
	 * and leaves the load type unchanged.
	 */
	private class MediaAsync extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try
			{
				MediaCollection content = new Gson().fromJson(params[0], MediaCollection.class);
				int version = Integer.parseInt(params[1]);
				Util.initMedias(content, version);

				int minVersion = 1;
				if (app.getVersion() - app.getNumberOfLatestVersion() > 0) {
					minVersion = app.getVersion() - app.getNumberOfLatestVersion();
				}
				
				for (int i = version - 1; i >= minVersion; i--) {
					Log.i(TAG, String.format("calling MediaAsync %d of %d", i, minVersion));

					if (!Util.isVersionExistedMedia(i)) {
						cachedMedias(i);
						break;
					}
				}
				
				cancel(true);
			}
			catch(Exception e)
			{
				Log.e(TAG, "MediaAsync.doInBackground - Exception", e);
			}
			
			return null;
		}
	}
	
	@SuppressLint("NewApi")
	private void startBackgroundTask() {	
        if (AndroidUtil.hasHoneycomb()) {
        	new RASplashBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
		else {
			new RASplashBackgroundTask().execute("");
		}
    }

	/**
	 * Loads the about content for three languages and the share links off the main thread; each
	 * about load starts its own download task as well.
	 */
	private class RASplashBackgroundTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try
			{
				loadAboutXMLData(LanguageType.ENGLISH);
	  	      	loadAboutXMLData(LanguageType.CHINESE);
	  	      	loadAboutXMLData(LanguageType.INDO);
	  	      	loadShareXMLData("ra_share_url");

	  	      	cancel(true);
			}
			catch(Exception e) {
				Log.e(TAG, "RASplashBackgroundTask.doInBackground - Exception", e);
			}
			return null;
		}
		
	}
	
	/**
	 * Builds a language-specific title into the tooltip text, stores bundled about content as a
	 * default, and then downloads the remote XML, whose result replaces the stored content.
	 */
	private void loadAboutXMLData(final LanguageType type) {
  	  	String title = "";
  	  	if (type == LanguageType.ENGLISH) {
  	  		title = getResources().getString(R.string.ra_tooltip_about_title_en);
  	  	}
  	  	else if (type == LanguageType.CHINESE) {
  	  		title = getResources().getString(R.string.ra_tooltip_about_title_cn);
  	  	}
  	  	else if (type == LanguageType.INDO) {
  	  		title = getResources().getString(R.string.ra_tooltip_about_title_in);
  	  	}

  	  	final String tooltip_content = String.format(getResources().getString(R.string.ra_popup_content_format), title);
  		setDefaultAboutContent(type, tooltip_content);
  	  	
  		final RAAsyncTask aboutAsync = new RAAsyncTask(this);
  		aboutAsync.setAsyncTaskListener((new RAAsyncTask.RAAsyncTaskListener() {
  			
  			@Override
  			public void onTaskError(String msg) {
  				aboutAsync.cancel(true);
  				Log.i(TAG, msg);
  			}
  			
  			@Override
  			public void onTaskComplete(String result) {
  				String vName = app.getAppVersion();
  				String s = type == LanguageType.ENGLISH ?
  						  getResources().getString(R.string.ra_android_version) : getResources().getString(R.string.ra_android_version_in);
  				
  				app.setAboutContent(type, XmlUtil.buildHTMLDataFromXML(getApplicationContext(), result, tooltip_content, vName, s));

  				aboutAsync.cancel(true);
  			}

  		}));
  		 String url = app.getXMLUrl(type);
   		 if (AndroidUtil.hasHoneycomb()) {
   			aboutAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
   		 }
   		 else {
   			aboutAsync.execute(url);
   		 }
  	}
	
	private void setDefaultAboutContent(LanguageType type, String tooltip_content) {
		String response = "";
		String filePath = "";
		// Seeds content only when none is stored for the language; Chinese has no bundled file, so
		// its content stays empty until the download arrives.
		if (StringUtil.isNullOrEmpty(app.getAboutContent(type))) {
			if (type == LanguageType.ENGLISH) {				
				filePath = "xml/about_en_android_ina.xml";				
			}
			else if (type == LanguageType.INDO) {
				filePath = "xml/about_ina_android_ina.xml";
			}

			if (!StringUtil.isNullOrEmpty(filePath)) {
				try {
					response = FileAccessUtil.readAssetResource(this, filePath);
	  			}
	  			catch(Exception ex) {
	  				Log.e(TAG, "setDefaultAboutContent - Exception", ex);
	  			}
				
				String vName = app.getAppVersion();
  				String s = type == LanguageType.ENGLISH ? 
						getResources().getString(R.string.ra_android_version) : getResources().getString(R.string.ra_android_version_in);
  				// A failed or empty asset read leaves the about content unset.
  				if (!StringUtil.isNullOrEmpty(response))
  					app.setAboutContent(type, XmlUtil.buildHTMLDataFromXML(getApplicationContext(), response, tooltip_content, vName, s));
			}
		}
	}
	
  	/**
  	 * Stores the bundled links XML under the given key when the read yields text, and hands off to
  	 * ShareUtil either way.
  	 */
  	private void loadShareXMLData(String key) {
  		String response = "";
  		try {
  			response = FileAccessUtil.readAssetResource(this, "xml/about_links.xml");
  		}
  		catch(Exception ex) {
  			Log.e(TAG, "setDefaultAboutContent - Exception", ex);
  		}
  		
  		if (!StringUtil.isNullOrEmpty(response)) {
  			app.setShareUrlContent(key, response);
		}
  		
  		ShareUtil.loadShareXMLData(app, "ra_share_url");
	}

	/**
	 * One splash video: its design width and height in pixels and its raw resource id.
	 */
	private static class SplashInfo {
		public int w;
		public int h;
		public int id;

		public SplashInfo(int w, int h, int id) {
			this.w = w;
			this.h = h;
			this.id = id;
		}

		/**
		 * Compares width first and height only on equal widths. For example, 768x1184 against a
		 * 768x1024 screen is false, while 768x1184 against an 800x1000 screen is true, since the
		 * width alone is smaller.
		 */
		public boolean isEqualToOrLessThan(int w, int h) {
			return this.w < w || this.w == w && this.h <= h;
		}
	}
}
