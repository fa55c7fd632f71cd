/*
 * Stand-in for CommonsWare's camera library (com.commonsware.cwac.camera, which no registry
 * serves): a SurfaceView that opens the camera its SimpleCameraHost asks for on onResume, shows
 * its preview, takes pictures and hands them to the host, and releases the camera on onPause.
 * Works over android.hardware.Camera. Only the members the app calls.
 */
package com.commonsware.cwac.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private SimpleCameraHost host;
	private Camera camera;
	private int cameraId = -1;
	private boolean hasSurface;
	private boolean inPreview;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setHost(SimpleCameraHost host) {
		this.host = host;
	}

	/** The open camera's parameters, or null while no camera is open. */
	public Camera.Parameters getCameraPreviewParameters() {
		return camera != null ? camera.getParameters() : null;
	}

	/**
	 * Opens the camera facing the way the host asks (camera 0 when there is none that way) and
	 * starts the preview once the surface exists.
	 */
	public void onResume() {
		if (camera != null) {
			return;
		}
		cameraId = findCamera(host.useFrontFacingCamera());
		if (cameraId < 0) {
			return;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			camera = null;
			host.handleException(e);
			return;
		}
		if (hasSurface) {
			startPreview();
		}
	}

	/** Stops the preview and releases the camera. */
	public void onPause() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Takes a picture with the parameters the host adjusts. The host gets it off the UI thread,
	 * decoded when needBitmap and as JPEG bytes when needByteArray; the preview goes on after.
	 */
	public void takePicture(final boolean needBitmap, final boolean needByteArray) {
		if (camera == null || !inPreview) {
			return;
		}
		camera.setParameters(host.adjustPictureParameters(camera.getParameters()));
		inPreview = false;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] data, Camera cam) {
				if (camera != null && hasSurface) {
					startPreview();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (needByteArray) {
							host.saveImage(data);
						}
						if (needBitmap) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							host.saveImage(bitmap);
						}
					}
				}).start();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		stopPreview();
	}

	private int findCamera(boolean front) {
		int count = Camera.getNumberOfCameras();
		int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				return i;
			}
		}
		return count > 0 ? 0 : -1;
	}

	private void startPreview() {
		try {
			camera.setDisplayOrientation(getDisplayOrientation());
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
			inPreview = true;
		} catch (IOException e) {
			host.handleException(e);
		} catch (RuntimeException e) {
			host.handleException(e);
		}
	}

	private void stopPreview() {
		if (camera != null && inPreview) {
			camera.stopPreview();
		}
		inPreview = false;
	}

	/** Turns the preview upright for the screen's rotation (a front camera is mirrored). */
	private int getDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		if (getContext() instanceof Activity) {
			switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90: degrees = 90; break;
				case Surface.ROTATION_180: degrees = 180; break;
				case Surface.ROTATION_270: degrees = 270; break;
			}
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}
}
