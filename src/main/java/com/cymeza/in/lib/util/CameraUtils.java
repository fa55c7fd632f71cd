package com.cymeza.in.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cymeza.in.R;
import com.cymeza.in.lib.model.ImageResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera helpers for the aussiegram screens.
 */
public class CameraUtils {
	private static final String TAG = CameraUtils.class.getSimpleName();

	private CameraUtils() {
	}

	public static int getNumberOfCamera() {
		return Camera.getNumberOfCameras();
	}

	public static Camera openFrontFacingCamera() {
		return openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static Camera openBackFacingCamera() {
		return openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * Opens the first camera facing the given way. A device with no such camera gets its first
	 * camera instead (the camera screen hides the flip button when there is only one), and null
	 * comes back when there is no camera or it cannot be opened.
	 */
	private static Camera openCamera(int facing) {
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			return null;
		}
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				cameraId = i;
				break;
			}
		}
		try {
			return Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "openCamera " + cameraId + " - " + e);
			return null;
		}
	}

	/**
	 * Fits the preview into the screen keeping its aspect ratio. The preview size is turned first
	 * when its orientation differs from the screen's (a landscape preview shown on a portrait
	 * screen); e.g. a 640x480 preview on a 1080x1920 screen gives 1080x1440.
	 */
	public static DisplayMetrics getAssociateMetrics(int previewWidth, int previewHeight,
			int screenWidth, int screenHeight) {
		int w = previewWidth;
		int h = previewHeight;
		if ((w > h) != (screenWidth > screenHeight)) {
			w = previewHeight;
			h = previewWidth;
		}
		float scale = Math.min((float) screenWidth / w, (float) screenHeight / h);
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = Math.round(w * scale);
		metrics.heightPixels = Math.round(h * scale);
		return metrics;
	}

	/**
	 * Returns a new bitmap of the photo's size: the photo, the overlay stretched over all of it,
	 * and the watermark in the bottom right corner, sized and inset by the integers
	 * ra_aussigram_watermark_w, _h and _m (pixels).
	 */
	public static Bitmap combineImagesOverlayBottom(Context context, Bitmap photo,
			Bitmap overlay, Bitmap watermark) {
		int w = photo.getWidth();
		int h = photo.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(photo, 0, 0, paint);
		canvas.drawBitmap(overlay, null, new Rect(0, 0, w, h), paint);

		int markW = context.getResources().getInteger(R.integer.ra_aussigram_watermark_w);
		int markH = context.getResources().getInteger(R.integer.ra_aussigram_watermark_h);
		int margin = context.getResources().getInteger(R.integer.ra_aussigram_watermark_m);
		canvas.drawBitmap(watermark, null, new Rect(w - margin - markW, h - margin - markH,
				w - margin, h - margin), paint);
		return result;
	}

	public static void saveBitmapFile(File file, Bitmap bitmap, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * The image of a saved photo file.
	 */
	public static ImageResource createImgRscObj(Context context, String path) {
		return new ImageResource(path, 0, false);
	}
}
