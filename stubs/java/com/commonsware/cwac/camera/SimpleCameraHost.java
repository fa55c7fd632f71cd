/*
 * Stand-in for CommonsWare's camera library (com.commonsware.cwac.camera, which no registry
 * serves): the host a CameraView asks which camera to open, which picture parameters to use and
 * where to hand the photo. Only the members the app calls.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleCameraHost {
	private static final String TAG = "SimpleCameraHost";

	private Context ctxt;

	public SimpleCameraHost(Context ctxt) {
		this.ctxt = ctxt.getApplicationContext() != null ? ctxt.getApplicationContext() : ctxt;
	}

	/** Called before each picture with the camera's parameters; the result is set on the camera. */
	public Camera.Parameters adjustPictureParameters(Camera.Parameters parameters) {
		return parameters;
	}

	/** Whether the view opens the front camera (the back one otherwise). */
	public boolean useFrontFacingCamera() {
		return false;
	}

	/** Gets the JPEG bytes of a picture (off the UI thread) and writes them to getPhotoPath(). */
	public void saveImage(byte[] image) {
		File photo = getPhotoPath();
		if (photo.exists()) {
			photo.delete();
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photo));
			bos.write(image);
			bos.close();
		} catch (IOException e) {
			handleException(e);
		}
	}

	/** Gets the decoded picture (off the UI thread); nothing is done with it here. */
	public void saveImage(Bitmap bitmap) {
	}

	/** A new JPEG file in the app's pictures folder, named by the time it is taken. */
	protected File getPhotoPath() {
		File dir = ctxt.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = ctxt.getFilesDir();
		}
		dir.mkdirs();
		return new File(dir, "Photo_" + System.currentTimeMillis() + ".jpg");
	}

	protected void handleException(Exception e) {
		Log.e(TAG, "Camera error", e);
	}
}
