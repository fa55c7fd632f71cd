/*
 * Base activity that hosts a sliding side menu and manages media volume and analytics across the
 * activity lifecycle. Most slide-menu work is forwarded to an RAActivityHelper created in
 * onCreate: content and menu views passed to the setContentView and setMenuView overloads are
 * handed to it, view lookups fall back to it, and it sees key-up events first. onStart mutes the
 * music stream when the ringer level is zero and saves the old level in a field that onStop reads
 * to restore it. Volume keys drive the music stream, and starts, stops and resumes report to the
 * Webtrends collector or the Facebook event logger.
 */
package com.cymeza.in;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cymeza.in.lib.ui.RAISlideLayout;
import com.cymeza.in.lib.ui.RASlideLayout;
import com.facebook.AppEventsLogger;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class RABaseActivity extends FragmentActivity implements RAISlideLayout{
	
	public final static String TAG = RABaseActivity.class.getSimpleName();
	/**
	 * Created in onCreate, so the forwarding methods below depend on onCreate having run first.
	 */
	private RAActivityHelper helper;
	/**
	 * Music level saved by onStart when it mutes the stream; zero means onStop has nothing to
	 * restore.
	 */
	private int currentVolume;
	/**
	 * Fetched in onStart, so setVolume and onKeyDown rely on onStart having run.
	 */
	protected AudioManager audio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The collector is configured first so the activity-start event below goes to a configured
		// instance.
		WebtrendsConfigurator.ConfigureDC(this);
		
		try {
			WebtrendsDataCollector.getInstance().onActivityStart(TAG, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().d(e.getMessage());
		}
		super.onCreate(savedInstanceState);
		// The helper is built after the framework's onCreate and before subclasses set content or
		// menu views through it.
		helper = new RAActivityHelper(this);
		helper.onCreate(savedInstanceState);
	}
	
	private void updateKeyHashSetting()
	{
		try {

			PackageInfo info = getPackageManager().getPackageInfo(
					"com.cymeza.in", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {

				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);

				Log.d(TAG,"KeyHash: " + keyHash); 

				writeUtf8ToFile(this.getApplicationContext(), false,
						"KeyHash: " + keyHash);

			}
		} catch (Exception e) {
			Log.e("ShareActivity", e.getLocalizedMessage()); 
		}
	}

	private static void writeUtf8ToFile(Context ctx, boolean append, String content) throws IOException {
	    File file = ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir();
	    file = new File(file, "hash.txt");
	    
	    Log.d(TAG, "FilePath: " + file.getAbsolutePath());
	    if (file.exists()) {
	    	file.delete();
	    }

	    // Determine whether we want to write a byte order marker (BOM).
	    boolean writeBom = !(append && file.isFile() && file.length() > 0);

	    Closer res = new Closer();
	    try {
	        // FileOutputStream will create the file if it doesn't exist.
	        OutputStream out = res.using(new FileOutputStream(file, append));

	        // Writing the BOM manually allows control over whether a BOM is
	        // written even when appending to an existing file.
	        Writer writer = res.using(new OutputStreamWriter(out, Charset.forName("UTF-8")));
	        if (writeBom) {
	            writer.write('\ufeff');
	        }
	        writer.write(content);
	    } finally {
	        res.close();
	    }
	}

	private void setVolume(int i)
	{
		// Flags of 0 change the level without showing the system volume panel.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
	}

	@Override
	public void onStart() {
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The ringer stream decides muting: a ringer level at or below zero mutes music.
		int volume = audio.getStreamVolume(AudioManager.STREAM_RING);

		// Example: with the ringer at 0 and music at 7, 7 is stored and music is set to 0; onStop
		// later sets it back to 7.
		if (volume <= 0) {
			// mute the music stream while the ringer is silent
			currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			setVolume( 0 );
		}
		try {
			WebtrendsDataCollector.getInstance().onActivityStart(TAG, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().d(e.getMessage());
		}
		
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports an app activation to the Facebook event logger on each resume, using the
		// application's app id.
		AppEventsLogger.activateApp(this, RAApplication.MY_FACEBOOK_APP_ID);
	}

	@Override
	public void onStop() {
		// The volume is restored only when a nonzero level was saved. If music was already at 0,
		// it stays untouched. The saved level is then cleared, so a later stop leaves the volume
		// the user set alone.
		if (currentVolume > 0) {
			setVolume(currentVolume);
			currentVolume = 0;
		}

		try {
			// Sends the end event that pairs with the start event sent in onStart.
			WebtrendsDataCollector.getInstance().onActivityEnd(TAG, null);
		} catch (IllegalWebtrendsParameterValueException e) {
			WebtrendsDataCollector.getLog().d(e.getMessage());
		}

		super.onStop();
	}

	@Override
	public void onPostCreate(android.os.Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The helper's post-create step runs after the framework's, once subclasses have set their
		// views in onCreate.
		helper.onPostCreate(savedInstanceState);
	};

	@Override
	public View findViewById(int id) {
		// Ids not found in the activity's own hierarchy are looked up through the helper, so views
		// it holds, such as the menu, can still be found.
		View v = super.findViewById(id);
		if (v != null) return v;
		return helper.findViewById(id);
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		helper.onSaveInstanceState(outState);
	};

	@Override
	public void setContentView(int id) {
		// Inflating with a null parent drops the root's layout params, so the overload below
		// supplies full-size ones.
		setContentView(getLayoutInflater().inflate(id, null));
	};

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	};

	@Override
	public void setContentView(View v, android.view.ViewGroup.LayoutParams params) {
		// Every content-view overload ends here, so the helper registers each content view only
		// after the framework has installed it.
		super.setContentView(v, params);
		helper.registerContentView(v, params);
	};

	@Override
	public void setMenuView(int id) {
		setMenuView(getLayoutInflater().inflate(id, null));
	};

	@Override
	public void setMenuView(View v) {
		setMenuView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	};

	@Override
	public void setMenuView(View v, ViewGroup.LayoutParams params) {
		// Unlike content views, the menu view is not passed to the framework; only the helper
		// receives it.
		helper.setMenuView(v, params);
	};

	@Override
	public RASlideLayout getSlideLayoutMenu() {
		return helper.getSlidingMenu();
	};

	@Override
	public void toggle() {
		helper.toggle();
	};

	@Override
	public void showContent() {
		helper.showContent();
	};

	@Override
	public void showMenu() {
		helper.showMenu();
	};

	public void showSecondaryMenu() {
		helper.showSecondaryMenu();
	};

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		helper.setSlidingActionBarEnabled(b);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Both volume keys adjust the music stream and show the system volume panel; other keys go
		// to the framework.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;
		}
		if (!handled)
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper gets the first chance at key-up events; only ones it leaves unhandled reach
		// the framework.
		boolean handled = helper.onKeyUp(keyCode, event);
		if (!handled)
			handled = super.onKeyUp(keyCode, event);
		return handled;
	}
}
