/*
 * Shows a live camera preview on a SurfaceView. When the surface is created, the caller's
 * CameraConfig applies its camera parameters. On each surface change the camera is attached to the
 * holder, the preview starts and the config is notified. When the surface is destroyed the preview
 * stops. This view never opens or releases the camera; on destroy it only stops the preview and
 * drops its reference.
 */
package com.cymeza.in.lib.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RACameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "RACameraFragment";

    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Supplied by the owner and called without a null check from surfaceCreated, so it must be
     * non-null. setParameters runs before any preview starts, and onShowedPreview runs after each
     * successful startPreview.
     */
    private CameraConfig mConfig;

    public RACameraPreview(Context context, Camera camera, CameraConfig config) {
        super(context);
        mCamera = camera;
        mConfig = config;

        mHolder = getHolder();
        mHolder.addCallback(this);
        // deprecated setting
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        mConfig.setParameters(mCamera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        try {
            if (null != mCamera) {
                mCamera.stopPreview();
                // With the reference cleared, later surfaceChanged calls skip the preview start,
                // so this view cannot restart the preview on its own.
                mCamera = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.i(TAG, "surfaceChanged");
        if (mHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // start preview with new settings
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
                mConfig.onShowedPreview();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    public interface CameraConfig {
        void setParameters(Camera camera);
        void onShowedPreview();
    }
}
