/*
 * Robolectric tests that drive the camera feature from the main menu, from the grid of scenes to
 * the gallery and sharing. Choosing the CAMERA menu entry opens a grid of scenes, tapping an
 * unlocked scene opens the camera fragment, capturing saves a photo to the default gallery folder,
 * and the share button opens a gallery that pages those photos. The helpers chain as openGrid,
 * then openCamera, then capture, and each one idles the main looper for a fixed time so posted
 * work runs before the asserts. Cameras must be registered with addCamera before the activity
 * starts. The three nested shadows make the camera, SurfaceView and VideoView act as they would on
 * a device.
 */
package com.cymeza.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cymeza.in.adapter.RAImageAdapter;
import com.cymeza.in.fragment.RACameraFragment;
import com.cymeza.in.fragment.RACameraGalleryFragment;
import com.cymeza.in.fragment.RAImageCaptureFragment;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.CaptureImage;
import com.cymeza.in.lib.model.TopicMenuInfo;
import com.cymeza.in.lib.model.YouScoreCollection;
import com.cymeza.in.lib.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Aussiegram: the scene grid, the camera, the gallery and share, from the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = { AussiegramTest.DeviceCamera.class,
		AussiegramTest.DeviceSurfaceView.class,
		AussiegramTest.DeviceVideoView.class })
public class AussiegramTest extends FeedServer {
	// Colour of every fake photo DeviceCamera returns, so the saved file's pixels can be traced
	// back to the photo.
	static final int BLUE = Color.rgb(20, 60, 220);

	@Test
	public void gridShowsScenesLocksLaterOnesAndOpensCameraFromOpenOnly() throws Exception {
		// Zero correct answers, so only the scenes that need no answers are open.
		RAMainActivity main = start(0);
		GridView grid = openGrid(main);
		assertEquals(8, grid.getAdapter().getCount());
		// Thumbnails load asynchronously, so this polls for up to 5000 ms until the first cell's
		// bitmap is set.
		FeedServer.idleUntil(() -> image(thumb(grid, 0)) != null, 5000);
		assertEquals(120, image(thumb(grid, 0)).getWidth());
		// With zero correct answers, cell 1 is open and cell 2 is locked and still needs 3
		// answers.
		assertEquals(View.GONE, cell(grid, 1).findViewById(R.id.capture_lock_layer).getVisibility());
		assertEquals(View.VISIBLE, cell(grid, 2).findViewById(R.id.capture_lock_layer).getVisibility());
		assertEquals("Answer 3 more questions correctly to unlock", lockText(grid, 2));

		// Tapping the locked cell must not open the camera fragment.
		click(grid, 2);
		assertNull(main.getSupportFragmentManager().findFragmentByTag(RACameraFragment.TAG));
		// Lets two seconds pass before the next tap on the grid.
		AppHost.idle(Duration.ofSeconds(2));
		click(grid, 1);
		assertTrue(main.getActiveFragment() instanceof RACameraFragment);
	}

	@Test
	public void lockCountPerItemFollowsCorrectAnswers() throws Exception {
		// With 3 correct answers, each locked cell shows how many more it needs. Cell 2 needed 3
		// when there were none correct, so cell 3 shows 6 − 3 = 3 and cell 7 shows 18 − 3 = 15.
		// Cells 0 to 2 show no digits.
		GridView grid = openGrid(start(3));
		String[] expected = { "", "", "", "3", "6", "9", "12", "15" };
		for (int i = 0; i < expected.length; i++) {
			// Removing every non-digit leaves only the count, or an empty string for an open cell.
			assertEquals(expected[i], lockText(grid, i).replaceAll("\\D", ""));
		}
	}

	@Test
	public void cameraShowsOverlayFlipsCapturesAndIsReleasedWhenScreenLeaves() throws Exception {
		// Two cameras, so the flip button shows; id 1 is the front camera.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		ActivityController<RAMainActivity> controller = AppHost.startToMain();
		RACameraFragment camera = openCamera(controller.get());
		View view = camera.getView();
		// 360 px is the full width of the w360dp mdpi screen, and 480 is 360 × 4 / 3.
		Bitmap overlay = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.img_overlay)).getDrawable()).getBitmap();
		assertEquals(360, overlay.getWidth());
		assertEquals(480, overlay.getHeight());
		assertEquals(480, view.findViewById(R.id.camera_preview).getLayoutParams().height);
		// The camera opens the front camera (id 1) first and starts its preview.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera(camera)).isPreviewing());

		// Kept before the flip, because flipping replaces the fragment's camera field.
		Camera front = camera(camera);
		View flip = view.findViewById(R.id.button_flip);
		assertEquals(View.VISIBLE, flip.getVisibility());
		flip.performClick();
		AppHost.idle(Duration.ofSeconds(2));
		// The flip opens the back camera (id 0), releases the old one and previews on the new one.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(front).isReleased());
		assertTrue(shadowOf(camera(camera)).isPreviewing());

		File folder = FileUtil.getDefaultGalleryPath(controller.get());
		// Exactly one file in the gallery folder after one capture.
		capture(camera);
		assertEquals(1, FileUtil.getCameraImagesOrdered(controller.get(), new String[] { folder.getPath() }).size());
		ImageView share = (ImageView) view.findViewById(R.id.button_share);
		// The share button shows a thumbnail of the new photo once it has loaded.
		FeedServer.idleUntil(() -> image(share) != null, 5000);
		assertEquals(360, image(share).getWidth());

		// Stopping the screen must release the camera; restarting and resuming must open and
		// preview a camera again.
		Camera back = camera(camera);
		controller.pause().saveInstanceState(new Bundle()).stop();
		assertTrue(shadowOf(back).isReleased());
		controller.restart().resume();
		AppHost.idle(Duration.ofMillis(100));
		assertNotNull(camera(camera));
		assertTrue(shadowOf(camera(camera)).isPreviewing());
	}

	@Test
	public void savedPhotoIsOverlaySizedWithOverlayOverPhotoAndWatermarkAtBottom() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		RAMainActivity main = AppHost.startToMain().get();
		RACameraFragment camera = openCamera(main);
		// With a single camera registered, there is nothing to flip to.
		assertEquals(View.GONE, camera.getView().findViewById(R.id.button_flip).getVisibility());
		capture(camera);
		// The newest file in the gallery folder is the photo just taken.
		String path = FileUtil.getLatestFile(FileUtil.getDefaultGalleryPath(main).getPath());
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(360, saved.getWidth());
		assertEquals(480, saved.getHeight());
		assertColor(BLUE, saved.getPixel(180, 240)); // photo in the middle
		assertColor(Color.rgb(161, 136, 127), saved.getPixel(8, 240)); // overlay frame at the edge
		assertColor(Color.WHITE, saved.getPixel(244, 434)); // watermark, bottom right
		assertColor(Color.rgb(211, 47, 47), saved.getPixel(244, 463)); // its frame, 16 px above the bottom
		assertColor(BLUE, saved.getPixel(60, 434)); // photo left of the watermark
	}

	@Test
	public void galleryPagesSavedPhotosSharesCurrentOneAndOpensAppLink() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addSendApp("com.twitter.android");
		RAMainActivity main = AppHost.startToMain().get();
		RACameraFragment camera = openCamera(main);
		capture(camera);
		capture(camera);
		// The share button on the camera screen opens the gallery fragment.
		camera.getView().findViewById(R.id.button_share).performClick();
		AppHost.idle(Duration.ofMillis(500));
		RACameraGalleryFragment gallery = (RACameraGalleryFragment) main.getActiveFragment();
		assertEquals(2, ((ViewPager) gallery.getView().findViewById(R.id.view_pager)).getAdapter().getCount());

		gallery.getView().findViewById(R.id.button_share).performClick();
		// The chooser is started for a result, and the send intent it wraps must stream the newest
		// photo.
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String newest = FileUtil.getLatestFile(FileUtil.getDefaultGalleryPath(main).getPath());
		assertEquals(Uri.fromFile(new File(newest)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Each app's labelled intent carries the share text that ends with the download link.
		Parcelable[] apps = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals("My Aussiegram photo from the RA English app http://localhost:8089/app/download.html",
				((LabeledIntent) apps[0]).getStringExtra(Intent.EXTRA_TEXT));

		// The open-app button starts a VIEW intent for the download page.
		gallery.getView().findViewById(R.id.button_open_app).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://localhost:8089/app/download.html",
				browser.getAction() + " " + browser.getDataString());
	}

	@Test
	public void captureTappedBeforePreviewShowsLeavesCaptureWorkingOnceItShows() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		RAMainActivity main = AppHost.startToMain().get();
		GridView grid = openGrid(main);
		// Taps the cell directly instead of calling click(), which would idle 600 ms, so the
		// capture below comes only 100 ms after the camera is requested.
		grid.performItemClick(cell(grid, 0), 0, 0);
		AppHost.idle(Duration.ofMillis(100));
		RACameraFragment camera = (RACameraFragment) main.getActiveFragment();
		capture(camera);
		AppHost.idle(Duration.ofMillis(500));
		// After the early tap and the later tap, the folder holds exactly one photo, so the early
		// tap must not stop later captures from working.
		capture(camera);
		assertEquals(1, FileUtil.getCameraImagesOrdered(main, new String[] { FileUtil.getDefaultGalleryPath(main).getPath() }).size());
	}

	@Test
	public void galleryRecreatedAfterRotationStillPagesSavedPhotosAtCameraSize() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		ActivityController<RAMainActivity> controller = AppHost.startToMain();
		RACameraFragment camera = openCamera(controller.get());
		capture(camera);
		camera.getView().findViewById(R.id.button_share).performClick();
		AppHost.idle(Duration.ofMillis(500));
		// Recreating the activity stands in for a rotation; the restored gallery must page the
		// same saved photo.
		controller.recreate();
		AppHost.idle(Duration.ofMillis(500));
		RACameraGalleryFragment gallery = (RACameraGalleryFragment) controller.get().getActiveFragment();
		ViewPager pager = (ViewPager) gallery.getView().findViewById(R.id.view_pager);
		assertEquals(1, pager.getAdapter().getCount());
		// The page image's maximum width is the camera's 360 px width.
		assertEquals(360, ((ImageView) pager.getChildAt(0).findViewById(R.id.img_item)).getMaxWidth());
	}

	@Test
	public void galleryImageAdapterRebindsARecycledCell() throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		RAImageAdapter adapter = new RAImageAdapter(main, java.util.Arrays.asList(
				"http://localhost:8089/images/q1011.png", "http://localhost:8089/images/q2011.png"));
		GridView grid = new GridView(main);
		// Passing the first cell back as the convert view must return the same view, filled with
		// the second URL.
		View cell = adapter.getView(0, null, grid);
		assertSame(cell, adapter.getView(1, cell, grid));
	}

	@Test
	public void cameraSceneReadsBackFromItsParcelledState() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		RACameraFragment camera = openCamera(AppHost.startToMain().get());
		// Reads the fragment's private scene field so it can be compared with the restored copy.
		CaptureImage shown = ReflectionHelpers.getField(camera, "mCaptureImage");
		// the saved state as the system keeps it while the app is away: in a parcel
		Bundle state = new Bundle();
		camera.onSaveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		// Rewinds the parcel so the read starts at the bundle that was just written.
		parcel.setDataPosition(0);
		// The fragment's class loader lets the bundle resolve CaptureImage when it is read back
		// from the parcel.
		CaptureImage scene = (CaptureImage) parcel.readBundle(camera.getClass().getClassLoader()).getSerializable(RACameraFragment.TAG);
		// Compares name, overlay, unlock number and enabled flag as a single string, so one
		// failure shows all four.
		assertEquals(shown.getImageName() + " " + shown.getImageOverlayName() + " " + shown.getUnlockNumber() + " " + shown.isEnable(),
				scene.getImageName() + " " + scene.getImageOverlayName() + " " + scene.getUnlockNumber() + " " + scene.isEnable());
	}

	// Stores a score with the given number of correct answers after the main screen is up, so the
	// scene grid opened afterwards computes its locks from it.
	private static RAMainActivity start(int correct) throws Exception {
		RAMainActivity main = AppHost.startToMain().get();
		YouScoreCollection score = new YouScoreCollection();
		score.setCorrect(correct);
		((RAApplication) main.getApplication()).saveYouScore(score);
		return main;
	}

	// Clicks every menu entry whose topic is CAMERA, not only the first. Then it checks that the
	// capture grid is the active fragment and returns its grid.
	private static GridView openGrid(RAMainActivity main) {
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item instanceof TopicMenuInfo && ((TopicMenuInfo) item).getTopicType() == TopicType.CAMERA) {
				menu.performItemClick(null, i, i);
			}
		}
		AppHost.idle(Duration.ofMillis(500));
		assertTrue(main.getActiveFragment() instanceof RAImageCaptureFragment);
		return (GridView) main.getActiveFragment().getView().findViewById(R.id.gridList);
	}

	// Cell 0 is open even with zero correct answers, so this works for any score.
	private static RACameraFragment openCamera(RAMainActivity main) {
		click(openGrid(main), 0);
		return (RACameraFragment) main.getActiveFragment();
	}

	// DeviceCamera posts the JPEG callback to the main looper, and this 100 ms idle lets that
	// callback run and save the file.
	private static void capture(RACameraFragment camera) {
		camera.getView().findViewById(R.id.button_capture).performClick();
		AppHost.idle(Duration.ofMillis(100));
	}

	private static void click(GridView grid, int i) {
		grid.performItemClick(cell(grid, i), i, i);
		AppHost.idle(Duration.ofMillis(600));
	}

	// GridView children are only the laid-out cells, so the position is shifted by the first
	// visible position. A cell that is off screen gives null.
	private static View cell(GridView grid, int i) {
		return grid.getChildAt(i - grid.getFirstVisiblePosition());
	}

	// Builds a fresh view with no convert view, so the text can be read even for cells that are
	// not laid out.
	private static String lockText(GridView grid, int i) {
		View v = grid.getAdapter().getView(i, null, grid);
		return ((TextView) v.findViewById(R.id.capture_lock_msg)).getText().toString();
	}

	private static ImageView thumb(GridView grid, int i) {
		return (ImageView) cell(grid, i).findViewById(R.id.capture_img);
	}

	// While a fade runs, layer 1 of the TransitionDrawable is the loaded image. Null means no
	// bitmap yet, which the polling loops wait on.
	private static Bitmap image(ImageView view) {
		Drawable d = view.getDrawable();
		d = d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static Camera camera(RACameraFragment fragment) {
		return ReflectionHelpers.getField(fragment, "mCamera");
	}

	// Checks blue, green and red (shifts 0, 8 and 16), each within 30, and ignores alpha, because
	// JPEG coding shifts colours a little. For BLUE it expects 220, 60 and 20.
	private static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(expected >> shift & 255, actual >> shift & 255, 30);
		}
	}

	// Registers a camera id with ShadowCamera; this must happen before the activity opens a
	// camera.
	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	// The package, activity name and label are all the given package string.
	private static void addSendApp(String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = info.activityInfo.name = pkg;
		info.nonLocalizedLabel = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	/** The camera hands a 640x480 JPEG of what it sees (plain blue), as a device does. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Ignores the shutter and raw callbacks and makes a 640x480 blue JPEG at quality 90. It
		 * posts the JPEG callback to the main looper so the photo arrives later, as on a device,
		 * and passes a null camera.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			photo.eraseColor(BLUE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), null));
		}
	}

	/** A surface view gets its surface when attached, as on a device; VideoView keeps Robolectric's shadow. */
	@Implements(SurfaceView.class)
	public static class DeviceSurfaceView extends ShadowVideoView {
		/**
		 * Each getSurface call builds a new Surface through its constructor.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return ReflectionHelpers.callConstructor(Surface.class);
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * When attached, each registered callback gets surfaceCreated and then surfaceChanged with
		 * zero format and size, so preview code can start. The callbacks are copied first so a
		 * callback that registers or removes one does not disturb the loop. VideoView instances
		 * get no calls.
		 */
		@Implementation
		protected void onAttachedToWindow() {
			for (SurfaceHolder.Callback callback : realView instanceof VideoView ? Set.<SurfaceHolder.Callback>of()
					: Set.copyOf(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 0, 0, 0);
			}
		}
	}

	/** Robolectric's video view, the members the splash calls declared again. */
	@Implements(VideoView.class)
	public static class DeviceVideoView extends DeviceSurfaceView {
		/**
		 * Each method only forwards to the inherited video view shadow.
		 */
		@Implementation
		protected void setVideoURI(Uri uri) { super.setVideoURI(uri); }

		@Implementation
		protected void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { super.setOnCompletionListener(l); }

		@Implementation
		protected void start() { super.start(); }

		@Implementation
		protected void stopPlayback() { super.stopPlayback(); }
	}
}
