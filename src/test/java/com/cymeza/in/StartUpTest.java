package com.cymeza.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.util.Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@BeforeClass
	public static void startServer() throws Exception {
		FeedServer.start();
	}

	@AfterClass
	public static void stopServer() {
		FeedServer.stop();
	}

	@Test
	public void startFillsCacheFromServerAndOpensMainScreenWithNews() throws Exception {
		RAApplication app = (RAApplication) RuntimeEnvironment.getApplication();
		ActivityController<RASplashActivity> splash = AppHost.startSplash();
		AppHost.awaitFeedCached(app, 2, 1);
		assertEquals(2, app.getVersion());
		assertTrue(Util.isVersionExisted(1));
		assertTrue(app.getAboutContent(LanguageType.ENGLISH).contains("Served by the content server"));
		assertTrue(app.getShareUrlContent("ra_share_url").length() > 0);

		AppHost.endSplashClip(splash.get());
		ActivityController<RAMainActivity> main = AppHost.followToMain(splash.get());
		assertNotNull(main);
	}
}
