package com.cymeza.in;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.cymeza.in.util.Util;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a start, as a device does it: Android creates RAApplication and the launcher
 * activity from the manifest, the splash's network tasks run, the splash clip ends, and the started
 * intent opens RAMainActivity. Used by the tests and by AppLauncher; no app behaviour lives here.
 */
public final class AppHost {

	public static ActivityController<RASplashActivity> startSplash() throws Exception {
		newProcess((RAApplication) org.robolectric.RuntimeEnvironment.getApplication());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(RASplashActivity.class, launch).setup();
	}

	/** The whole start with the content server running: splash, downloads, clip end, main screen. */
	public static ActivityController<RAMainActivity> startToMain() throws Exception {
		ActivityController<RASplashActivity> splash = startSplash();
		awaitFeedCached((RAApplication) splash.get().getApplication(), 2, 1);
		endSplashClip(splash.get());
		return followToMain(splash.get());
	}

	/** Lets the splash's downloads run until the versions the server names are cached. */
	public static void awaitFeedCached(RAApplication app, int... versions) throws InterruptedException {
		FeedServer.idleUntil(() -> {
			for (int version : versions) {
				if (!Util.isVersionExisted(version) || !Util.isVersionExistedMedia(version)) {
					return false;
				}
			}
			return app.getVersion() > 0;
		}, 30000);
	}

	/** The splash clip ends as on a device: the VideoView's completion listener is called. */
	public static void endSplashClip(RASplashActivity splash) {
		VideoView video = splash.findViewById(R.id.ra_splash_video);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
	}

	/** Follows the intent the activity started, if any, to the activity it names. */
	public static ActivityController<RAMainActivity> followToMain(android.app.Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !RAMainActivity.class.getName().equals(next.getComponent().getClassName())) {
			return null;
		}
		ActivityController<RAMainActivity> main = Robolectric.buildActivity(RAMainActivity.class, next).setup();
		idle(Duration.ofMillis(100));
		return main;
	}

	/** Runs the main looper's clock forward, as time passes on a device. */
	public static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * Each start on a device is a new process, but Robolectric keeps static fields between the tests
	 * of a class: the app's process-wide singletons (the cache database, the read-time store) are
	 * made again for this test's application, as its onCreate would on a fresh process.
	 */
	public static void newProcess(RAApplication app) throws Exception {
		app.getInitDBThread().join();
		for (String[] f : new String[][] {{"com.cymeza.in.lib.db.DB", "instance"}, {"com.cymeza.in.ArticleHelper", "sArticleUtil"},
				{"com.cymeza.in.fragment.RATopicMenuFragment", "collections"}}) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		java.lang.reflect.Field questions = Util.class.getDeclaredField("questionByNode");
		questions.setAccessible(true);
		((java.util.Map<?, ?>) questions.get(null)).clear();
		Util.initDBHelper(app);
		ArticleHelper.getInstance().init(app);
	}
}
