/*
 * Runs one full start of the app under Robolectric with native graphics and reports each screen.
 * It starts the feed server and walks the splash through its downloads and clip end to the main
 * screen. After three more seconds of main-looper time it reports the main screen again, along
 * with any popup still showing. Each report prints the visible texts and writes a PNG of the
 * window. The server is stopped in finally, so a failed step does not leave it running.
 */
package com.cymeza.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * Starts the app in its host, Robolectric, as a user does from the launcher, with the content server
 * stand-in running: prints what each screen shows and writes a screenshot of it under target/screens.
 * Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		FeedServer.start();
		try {
			RAApplication app = (RAApplication) RuntimeEnvironment.getApplication();
			ActivityController<RASplashActivity> splash = AppHost.startSplash();
			show("splash", splash.get());
			AppHost.awaitFeedCached(app, 2, 1);
			AppHost.endSplashClip(splash.get());
			ActivityController<RAMainActivity> main = AppHost.followToMain(splash.get());
			show("main", main.get());
			// Lets the main screen's delayed posts run, so the third capture shows what appears
			// after the first frame.
			AppHost.idle(Duration.ofSeconds(3));
			show("main-menu", main.get());
			PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (tooltip != null && tooltip.isShowing()) {
				System.out.println("==== tooltip");
				print(tooltip.getContentView());
			}
		} finally {
			FeedServer.stop();
		}
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("==== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(root);
		// Written under the buildDirectory system property, or under target when that is unset;
		// mkdirs does nothing if the folder already exists.
		File dir = new File(System.getProperty("buildDirectory", "target"), "screens");
		dir.mkdirs();
		// Sized from the decor view's laid-out size. Drawing into it yields real pixels because of
		// the NATIVE graphics mode on the class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("     screenshot: " + file.getPath());
	}

	private static void print(View view) {
		// Skips a hidden view's whole subtree; only non-empty texts are printed, in tree order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
