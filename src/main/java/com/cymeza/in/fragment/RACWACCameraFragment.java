/*
 * A camera capture screen that previews one of two CWAC camera views (front or back) under an
 * overlay image chosen by the capture image's overlay name. Each photo is mirrored for a front
 * camera, resized to the overlay, combined with the overlay and a watermark, and saved to the
 * default gallery folder. onResume first releases the camera, then posts a delayed attach of the
 * active view. releaseCamera cancels that pending attach, detaches the view and pauses both views;
 * share, flip, saved state and view destruction all call it. One click flag blocks further button
 * presses until a delayed reset or a finished save.
 */
package com.cymeza.in.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.lib.model.CaptureImage;
import com.cymeza.in.lib.util.CameraUtils;
import com.cymeza.in.lib.util.FileUtil;
import com.cymeza.in.lib.util.StringUtil;
import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RACWACCameraFragment extends RABaseFragment {

    /**
     * Serves both as the log tag and as the Bundle key for the capture image in
     * onSaveInstanceState and onCreate.
     */
    public static final String TAG = RACameraGalleryFragment.class.getSimpleName();
    private Handler handler;
    /**
     * Set by the first accepted click in onClick. Cleared by the 3-second runnables posted there,
     * or at the end of a successful saveImage(Bitmap).
     */
    private boolean isbuttonClicked;
    // the input param pass from outside
    private CaptureImage mCaptureImage;
    private String mTitleHeader;
    private static final String TOPIC_TITLE = "ra_topic_title";
    RAMainActivity activity;
    RAApplication app;

    private View view;
    private Button btnCapture, btnFlip;
    private ImageView imgOverlay, imgShare;

    private CameraView frontCameraView = null;
    private CameraView backCameraView = null;
    /**
     * Picks which of the two views is attached and used. It starts true, so the front view is
     * attached first.
     */
    private boolean isFrontCamera = true;
    private FrameLayout camViewContainer;

    private String folderPath;
    /**
     * camWidth and camHeight are filled by the delayed sizing runnable in setupView and handed to
     * the gallery fragment. They stay 0 if that runnable returned early.
     */
    private int camWidth;
    private int camHeight;
    // The attach posted by onResume; releaseCamera cancels it while it is pending.
    private Runnable attachCamera;

    /**
     * Used when the fragment is recreated. The capture image and title stay null until onCreate
     * reads them from the saved state.
     */
    public RACWACCameraFragment() {
        this(null, null);
    }

    public RACWACCameraFragment(CaptureImage captureImg, String gallery_title) {
        handler = new Handler();
        isbuttonClicked = false;
        mCaptureImage = captureImg;
        mTitleHeader = gallery_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments normally come from the constructor. When they are null and a saved state
        // exists, they are read back from the keys written in onSaveInstanceState; here, as a
        // recreated fragment waiting in the back stack gets no onCreateView before it saves again.
        if (mCaptureImage == null && savedInstanceState != null) {
            mCaptureImage = (CaptureImage) savedInstanceState.getSerializable(TAG);
            mTitleHeader = savedInstanceState.getString(TOPIC_TITLE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        activity = (RAMainActivity)getActivity();
        app = (RAApplication) activity.getApplication();
        view = inflater.inflate(R.layout.ra_cwac_camera_capture_view, null);
        super.onCreateView(null, getResources().getString(R.string.cam_header_title_camera),false);
        setupView();
        return view;
    }

    private void setupView() {
        // The same folder supplies the share thumbnail, is passed to the gallery fragment and
        // receives every saved photo.
        folderPath = FileUtil.getDefaultGalleryPath(this.getActivity()).getAbsolutePath();

        imgShare = (ImageView) view.findViewById(R.id.button_share);
        // With no latest file, a plain dark grey background stands in for the thumbnail.
        String imgPath = FileUtil.getLatestFile(folderPath);
        if(imgPath != null && !imgPath.isEmpty()) {
            loadImageThumbnail(imgPath);
        } else {
            imgShare.setBackgroundColor(activity.getResources().getColor(R.color.ra_color_dark_grey_1));
        }
        imgShare.setOnClickListener(RACWACCameraFragment.this);

        btnCapture = (Button) view.findViewById(R.id.button_capture);
        btnCapture.setOnClickListener(RACWACCameraFragment.this);

        btnFlip = (Button) view.findViewById(R.id.button_flip);
        btnFlip.setOnClickListener(RACWACCameraFragment.this);
        if(CameraUtils.getNumberOfCamera() == 1) {//hide camera flip button if the device have only one camera
            btnFlip.setVisibility(View.GONE);
        } else {
            btnFlip.setVisibility(View.VISIBLE);
        }

        imgOverlay = (ImageView) view.findViewById(R.id.img_overlay);
        // The overlay is looked up by name among raw resources. Its id is kept as the view's tag
        // so the delayed runnable can load it later.
        int resID = activity.getResources().getIdentifier(String.format("raw/%s", mCaptureImage.getImageOverlayName()), "raw", activity.getPackageName());
        imgOverlay.setTag(resID);

        // Both views are built once per view creation, and each host is fixed to one facing.
        // Flipping only swaps which view sits in the container.
        frontCameraView = new CameraView(this.getActivity());
        frontCameraView.setHost(new DemoCameraHost(this.getActivity(), true));

        backCameraView = new CameraView(this.getActivity());
        backCameraView.setHost(new DemoCameraHost(this.getActivity(), false));

        camViewContainer = (FrameLayout) view.findViewById(R.id.camera_preview);

        // The 700 ms delay is longer than the 500 ms attach posted by onResume, so the attach
        // normally runs first and the preview parameters come from an open camera.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Camera.Parameters p;
                if(isFrontCamera)
                    p = frontCameraView.getCameraPreviewParameters();
                else
                    p = backCameraView.getCameraPreviewParameters();
                // No camera is open when it was released before this ran (share, back, saved state).
                if(p == null)
                    return;

                Camera.Size size = p.getPreviewSize();
                DisplayMetrics sDisplay =  getResources().getDisplayMetrics();
                // The fitted metrics are written back with their axes swapped: height takes the
                // fitted width and width takes the fitted height. For fitted metrics of 1080 x
                // 1440, camWidth becomes 1080 and camHeight 1440.
                DisplayMetrics dMetric = CameraUtils.getAssociateMetrics(size.width, size.height, sDisplay.widthPixels, sDisplay.heightPixels);
                size.height = dMetric.widthPixels;
                size.width = dMetric.heightPixels;

                camWidth = size.height;
                camHeight = size.width;

                // The tag holds the resource id as an Integer, so it goes through toString and
                // back to an int for getDrawable.
                Drawable dw = getResources().getDrawable(Integer.valueOf(imgOverlay.getTag().toString()));
                Bitmap bmpOverlay = ((BitmapDrawable) dw).getBitmap();
                // The overlay bitmap is scaled to the fitted width and height, for example 1080 x
                // 1440. saveImage later resizes each photo to this bitmap's size.
                Bitmap bitmap = Bitmap.createScaledBitmap(bmpOverlay, size.height, size.width, true);

                // The overlay view gets the same pixel size as its bitmap, so it lines up with the
                // preview area.
                ViewGroup.LayoutParams pOverlay = imgOverlay.getLayoutParams();
                pOverlay.width = size.height;
                pOverlay.height = size.width;
                imgOverlay.setLayoutParams(pOverlay);

                imgOverlay.setImageBitmap(bitmap);
            }
        }, 700);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Releasing first detaches any view still in the container. Adding a view that already has
        // a parent would throw IllegalStateException.
        releaseCamera();
        // The runnable is stored so that releaseCamera can cancel it if the fragment is paused or
        // left within the 500 ms.
        handler.postDelayed(attachCamera = new Runnable() {
            @Override
            public void run() {
                // isFrontCamera is read when the runnable runs, so a flip made during the delay is
                // respected.
                if(isFrontCamera) {
                    camViewContainer.addView(frontCameraView);
                    frontCameraView.onResume();
                } else {
                    camViewContainer.addView(backCameraView);
                    backCameraView.onResume();
                }
            }
        }, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TAG, mCaptureImage);
        outState.putString(TOPIC_TITLE, mTitleHeader);
        // The camera is released whenever state is saved. onResume attaches and resumes it again.
        // A fragment recreated in the back stack has no views yet, and no camera to release.
        if (camViewContainer != null)
            releaseCamera();
    }

    @Override
    public void onClick(View view) {
        // One flag guards all three buttons, so a press on any of them is dropped while an earlier
        // action's reset is pending.
        if(isbuttonClicked) {
            return;
        } else {
            isbuttonClicked = true;
        }

        if (view.getId() == R.id.button_share) {
            // The gallery receives camWidth and camHeight, which are 0 if the sizing runnable
            // never got preview parameters.
            RACameraGalleryFragment galleryFragment  = new RACameraGalleryFragment(mCaptureImage, getResources().getString(R.string.cam_header_title_camera), folderPath, camWidth, camHeight);
            activity.setUpContentView(galleryFragment, RACameraGalleryFragment.TAG);
            releaseCamera();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isbuttonClicked=false;
                }
            }, 3000);
        } else if (view.getId() == R.id.button_capture) {
            // The photo arrives later through DemoCameraHost.saveImage, which clears the flag
            // itself when the save succeeds.
            takePicture();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isbuttonClicked=false;
                }
            }, 3000);
        } else if (view.getId() == R.id.button_flip) {
            flipCamera();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isbuttonClicked=false;
                }
            }, 3000);
        }
    }

    private void takePicture() {
        // takePicture(true, false) asks for a Bitmap and no byte array, so the result goes to
        // saveImage(Bitmap).
        if(isFrontCamera)
            frontCameraView.takePicture(true, false);
        else
            backCameraView.takePicture(true, false);
    }

    /**
     * Both views are paused whichever one is attached, so isFrontCamera need not be checked here.
     * An attach that onResume posted and that has not run yet is cancelled.
     */
    public void releaseCamera() {
        handler.removeCallbacks(attachCamera);
        // Requires setupView to have run, since the container and both views are created there.
        camViewContainer.removeAllViews();
        frontCameraView.onPause();
        backCameraView.onPause();
    }

    private void flipCamera() {
        // Unlike onResume, the flip attaches the other view at once, with no delay.
        releaseCamera();

        isFrontCamera = !isFrontCamera;
        if(isFrontCamera) {
            camViewContainer.addView(frontCameraView);
            frontCameraView.onResume();
        } else {
            camViewContainer.addView(backCameraView);
            backCameraView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseCamera();
    }

    private void loadImageThumbnail(String imgPath) {
        if(imgPath != null && !imgPath.isEmpty()) {
            activity.getImageCached().loadImage(CameraUtils.createImgRscObj(activity, imgPath), imgShare);
        }
    }

    private File getImageFile() {
        // Each capture gets a new random name inside the gallery folder, so earlier photos are not
        // overwritten.
        String filePath = folderPath + File.separator + FileUtil.getRandomImageFileName();
        return new File(filePath);
    }

    /**
     * Checking isRecycled lets the same bitmap reach this method twice, which saveImage relies on
     * when mirroring returned the original.
     */
    private void recycleBitmap(Bitmap bmp) {
        if(!bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Each host opens the camera facing it was built with. adjustPictureParameters reads the outer
     * isFrontCamera to find the view currently in use.
     */
    class DemoCameraHost extends SimpleCameraHost {
        Context ctx = null;
        boolean mFrontCamera = false;

        public DemoCameraHost(Context _ctxt, boolean isFrontCamera) {
            super(_ctxt);
            ctx = _ctxt;
            mFrontCamera = isFrontCamera;
        }

        @Override
        public Camera.Parameters adjustPictureParameters(Camera.Parameters parameters) {
            try {
                Camera.Parameters p;
                if(isFrontCamera)
                    p = frontCameraView.getCameraPreviewParameters();
                else
                    p = backCameraView.getCameraPreviewParameters();
                Camera.Size size = p.getPreviewSize();
                parameters.setPictureSize(size.width, size.height);
            } catch(Exception ex) {
                Log.e(TAG, ex != null ? StringUtil.convertStackTraceToString(ex) : "");
            }
            return(super.adjustPictureParameters(parameters));
        }

        @Override
        public boolean useFrontFacingCamera() {
            return(mFrontCamera);
        }

        @Override
        public void saveImage(byte[] image) {
            // The raw bytes are written to the path given by getPhotoPath(). The file descriptor
            // is synced after the flush, so the data reaches storage before the stream closes.
            File photo = getPhotoPath();
            if (photo.exists()) {
                photo.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(photo.getPath());
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(image);
                bos.flush();
                fos.getFD().sync();
                bos.close();
            }
            catch (IOException e) {
                handleException(e);
            }
        }

        @Override
        public void saveImage(Bitmap bPhoto) {
            File f = getImageFile();
            if(f.exists()) {
                f.delete();
            }

            if(bPhoto != null ) {
                try {
                    int w = bPhoto.getWidth();
                    int h = bPhoto.getHeight();
                    Log.d(TAG, String.format("capture image size - width: %s - height: %s ", w, h));

                    boolean isFrontCam = isFrontCamera;
                    // With the flip button hidden on a one-camera device, isFrontCamera stays
                    // true. The real facing of camera 0 decides instead, so a single back camera
                    // gives isFrontCam false and no mirroring.
                    int numCam = Camera.getNumberOfCameras();
                    if(numCam == 1) {
                        Camera.CameraInfo ci = new Camera.CameraInfo();

                        Camera.getCameraInfo(0, ci);
                        isFrontCam = ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    }

                    Matrix mtx = new Matrix();
                    if(isFrontCam) {//flip image if using front cam
                        // A horizontal scale of -1 mirrors the image left to right.
                        mtx.preScale(-1, 1);
                    }

                    // With no mirror the matrix is identity and createBitmap returns bPhoto itself.
                    Bitmap bPhotoRotated = Bitmap.createBitmap(bPhoto, 0,0, w, h, mtx, true);
                    // An identity matrix makes createBitmap return the same object, so the source
                    // is recycled only when a new bitmap was made.
                    if(bPhotoRotated != bPhoto) {
                        recycleBitmap(bPhoto);
                    }

                    BitmapDrawable bDraOverlay = (BitmapDrawable) imgOverlay.getDrawable();
                    Bitmap bOverlay = bDraOverlay.getBitmap();
                    int oriW = bOverlay.getWidth();
                    int oriH = bOverlay.getHeight();

                    // When no mirroring happened, bPhotoRotated is bPhoto, so the recycle below
                    // also frees the original photo.
                    Bitmap bPhotoResize = Bitmap.createScaledBitmap(bPhotoRotated, oriW, oriH, true);
                    recycleBitmap(bPhotoRotated);

                    BitmapDrawable bDraWatermark = (BitmapDrawable) getResources().getDrawable( R.drawable.aussigram_watermark);
                    Bitmap bWatermark = bDraWatermark.getBitmap();

                    Bitmap result = CameraUtils.combineImagesOverlayBottom(getActivity(), bPhotoResize, bOverlay, bWatermark);
                    recycleBitmap(bPhotoResize);

                    //save file
                    CameraUtils.saveBitmapFile(f, result, 70);
                    recycleBitmap(result);

                    // Image views may only be touched on the UI thread, so the thumbnail reload is
                    // posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadImageThumbnail(FileUtil.getLatestFile(folderPath));
                        }
                    });
                    // This clears the guard only on success. After an exception, the 3-second
                    // reset from onClick clears it.
                    isbuttonClicked = false;
                } catch(Exception ex) {
                    Log.e(TAG, StringUtil.convertStackTraceToString(ex));
                }
            }
        }
    }
}
