package com.cymeza.in;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cymeza.in.async.RAAsyncTask;
import com.cymeza.stubs.ContentServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests: the content server stand-in runs on the port ra.properties names around each
 * test class; also the app's own fetch.
 */
public class FeedServer {
	private static HttpServer server;

	/** Waits while another test run on this machine holds the port. */
	@BeforeClass
	public static void start() throws Exception {
		for (int tries = 0; ; tries++) {
			try {
				server = ContentServer.start(new File("stubs/feed"), ContentServer.DEFAULT_PORT);
				return;
			} catch (java.net.BindException e) {
				if (tries > 1200) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@AfterClass
	public static void stop() {
		ContentServer.stop(server);
	}

	/** Runs the main looper until the condition holds (background work and posted results). */
	public static void idleUntil(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fetches a URL through RAAsyncTask as the app does; null when the task ends without a response. */
	public static String fetch(Context context, String url) throws InterruptedException {
		final String[] result = new String[1];
		final RAAsyncTask task = new RAAsyncTask(context);
		task.setAsyncTaskListener(new RAAsyncTask.RAAsyncTaskListener() {
			@Override
			public void onTaskError(String message) {
			}

			@Override
			public void onTaskComplete(String response) {
				result[0] = response;
			}
		});
		task.execute(url);
		idleUntil(() -> result[0] != null || task.isCancelled(), 15000);
		return result[0];
	}
}
