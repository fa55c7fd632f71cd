package com.cymeza.in.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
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
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.lib.debug.TFDebug;
import com.cymeza.in.lib.model.CaptureImage;
import com.cymeza.in.lib.ui.RACameraPreview;
import com.cymeza.in.lib.util.CameraUtils;
import com.cymeza.in.lib.util.FileUtil;
import com.cymeza.in.lib.util.StringUtil;
import com.cymeza.in.util.WebtrendsUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Shows a camera preview with a raw-resource overlay on top. A capture is rotated to portrait
 * (mirrored for the front camera), scaled to the overlay bitmap's size, combined with the overlay
 * and a watermark, and saved into the default gallery folder.
 */
public class RACameraFragment extends RABaseFragment implements
		View.OnClickListener, Camera.PictureCallback, RACameraPreview.CameraConfig {
	public static final String TAG = RACameraFragment.class.getSimpleName();

	// reference activity
	RAMainActivity activity;
	private View view;

	private CaptureImage mCaptureImage;

	private static final String TOPIC_TITLE = "ra_topic_title";

	// camera
	private static final String CURRENT_CAMERA_POSITION = "CURRENT_CAMERA_POSITION";
	private int currentCameraPosition;
	private Camera mCamera;
	private RACameraPreview mPreview;
	private int camWidth;
	private int camHeight;

	// UI
	private FrameLayout preview;
	private Button btnFlip;
	private Button btnCapture;
	private ImageView imgShare;
	private ImageView imgOverlay;

	private String mTitleHeader;

	private String folderPath;

	/**
	 * True only between onShowedPreview and the next releaseCamera; capture and flip do nothing
	 * while it is false.
	 */
	private boolean enableCamClicked = false;

	private Handler handler = new Handler();
	/**
	 * Click guard shared by all buttons. The branch that handled the click clears it after 2
	 * seconds, a capture or flip ignored before the preview shows clears it at once, and
	 * onPictureTaken clears it once a photo is saved.
	 */
	private boolean isbuttonClicked = false;
	private String filePath;

	public RACameraFragment() {
	}

	/**
	 * These values live only in fields; after recreation through the empty constructor,
	 * onCreate reads them back from the saved bundle.
	 */
	public RACameraFragment(CaptureImage captureImage, String titleHeader) {
		mCaptureImage = captureImage;
		mTitleHeader = titleHeader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// open device front camera by default
		if (savedInstanceState != null) {
			// Falls back to the front camera when the bundle has no saved position.
			currentCameraPosition = savedInstanceState.getInt(
					CURRENT_CAMERA_POSITION, Camera.CameraInfo.CAMERA_FACING_FRONT);
		} else {
			currentCameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		// Only a fragment recreated without constructor arguments restores from the bundle; values
		// passed to the constructor win. Read here, as a recreated fragment waiting in the back
		// stack gets no onCreateView before its state is saved again.
		if (mCaptureImage == null && savedInstanceState != null) {
			mCaptureImage = (CaptureImage) savedInstanceState
					.getSerializable(TAG);
			mTitleHeader = savedInstanceState.getString(TOPIC_TITLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = (RAMainActivity) getActivity();
		// header
		view = inflater.inflate(R.layout.ra_camera_capture_view, null);
		super.onCreateView(
				null,
				getResources().getString(
						R.string.cam_header_title_camera),
				false);
		setupView();
		return view;

	}

	private void setupView() {

		folderPath = FileUtil.getDefaultGalleryPath(getActivity())
				.getAbsolutePath();
		// button share
		imgShare = (ImageView) view.findViewById(R.id.button_share);
		String latestFile = FileUtil
				.getLatestFile(folderPath);
		if (latestFile != null && !latestFile.isEmpty()) {
			loadImageThumbnail(latestFile);
		} else {
			imgShare.setBackgroundColor(activity.getResources().getColor(
					R.color.ra_color_dark_grey_1));			
		}
		imgShare.setOnClickListener(this);

		btnCapture = (Button) view.findViewById(R.id.button_capture);
		btnCapture.setOnClickListener(this);

		btnFlip = (Button) view.findViewById(R.id.button_flip);
		btnFlip.setOnClickListener(this);
		btnFlip.setVisibility(CameraUtils.getNumberOfCamera() == 1 ? View.GONE
				: View.VISIBLE);

		imgOverlay = (ImageView) view.findViewById(R.id.img_overlay);
		// set overlay resource to tag of overlay imageview
		int resId = activity
				.getResources()
				.getIdentifier(
						String.format("raw/%s",
								mCaptureImage.getImageOverlayName()), "raw",
						activity.getPackageName());
		// getIdentifier returns 0 when no raw resource has that name. The id is parked in the tag
		// so the delayed sizing runnable can load it.
		imgOverlay.setTag(resId);

		// open camera
		mCamera = openCamera(currentCameraPosition);

		// camera preview
		mPreview = new RACameraPreview(getActivity(), mCamera, this);
		preview = (FrameLayout) view.findViewById(R.id.camera_preview);

		// delay 500ms to get camera dimension
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms after setup. mCamera is null when no camera opened or it was
				// released meanwhile; the preview view is still attached below in that case.
				if (mCamera != null) {
					Camera.Parameters camPara = mCamera.getParameters();
					Camera.Size previewSize = camPara.getPreviewSize(); // landscape

					if (previewSize != null) {
						// get camera preview size will be portrait
						String prevMssg = String
								.format("%s - camera Preview Size - width: %s - height: %s",
										TAG,
										previewSize.height,
										previewSize.width);
						report(TAG, prevMssg);

					} else {
						report(TAG,
								" - camera preview size is null");
					}

					DisplayMetrics sDisplay = getResources().getDisplayMetrics();
					// fit the camera view dimension to the screen
					DisplayMetrics dMetric = CameraUtils
							.getAssociateMetrics(previewSize.width,
									previewSize.height, sDisplay.widthPixels,
									sDisplay.heightPixels);
					// The Size is in landscape order, so height takes the fitted on-screen width
					// and width the fitted height. camWidth and camHeight keep portrait order
					// (width, height) and are later handed to the gallery.
					previewSize.height = dMetric.widthPixels;
					previewSize.width = dMetric.heightPixels;
					camWidth = previewSize.height;
					camHeight = previewSize.width;
					String sizeMssg = String
							.format("%s - previewSize width: %s - height: %s",
									TAG, camWidth, camHeight);
					report(TAG, sizeMssg);

					// set size for camera view
					ViewGroup.LayoutParams params = preview.getLayoutParams();
					// The preview frame and the overlay get the same portrait size so the overlay
					// lines up with the picture.
					params.width = previewSize.height;
					params.height = previewSize.width;
					preview.setLayoutParams(params);

					Drawable ovrDrawable = getResources().getDrawable(
							Integer.valueOf(imgOverlay.getTag().toString()));
					Bitmap bmpOver = ((BitmapDrawable) ovrDrawable).getBitmap();
					// scale overlay bitmap to the camera view size
					bmpOver = Bitmap.createScaledBitmap(bmpOver,
							previewSize.height, previewSize.width, true);

					// The overlay's scaled bitmap size later becomes the target size of every
					// saved photo.
					ViewGroup.LayoutParams paramsImg = imgOverlay
							.getLayoutParams();
					paramsImg.width = previewSize.height;
					paramsImg.height = previewSize.width;
					imgOverlay.setLayoutParams(paramsImg);
					imgOverlay.setImageBitmap(bmpOver);
				}

				// Clears any earlier preview so only one RACameraPreview is attached.
				preview.removeAllViews();
				preview.addView(mPreview);

			}
		}, 500);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		outState.putSerializable(TAG, mCaptureImage);
		outState.putString(TOPIC_TITLE, mTitleHeader);
		// save current camera position
		outState.putInt(CURRENT_CAMERA_POSITION, currentCameraPosition);
		super.onSaveInstanceState(outState);
		// The camera is released whenever state is saved; restartCamera or a new setupView opens
		// it again.
		releaseCamera();
	}

	@Override
	public void onClick(View v) {
		if (!isbuttonClicked) {
			isbuttonClicked = true;
			if (v.getId() == R.id.button_share) {
				Log.i(TAG, "onClick - button_share");
				RACameraGalleryFragment fragment = new RACameraGalleryFragment(
						mCaptureImage,
						getResources().getString(
								R.string.cam_header_title_camera),
						folderPath, camWidth, camHeight);
				activity.setUpContentView(fragment,
						RACameraGalleryFragment.TAG);
				// The gallery replaces this fragment, so the camera is freed for it.
				releaseCamera();
				handler.postDelayed(new Runnable() {
					public void run() {
						isbuttonClicked = false;
					}
				}, 2000L);
			} else if (v.getId() == R.id.button_capture) {
				Log.i(TAG, "onClick - button_capture");
				if (enableCamClicked) {
					try {
						// The result arrives in onPictureTaken. Tracking runs only when takePicture
						// did not throw; an exception is logged, and the 2-second unlock still runs.
						mCamera.takePicture(null, null, this);

						WebtrendsUtil.onInstanceClick(getResources().getString(
								R.string.app_data_source_name), "photo taken");
					} catch (Exception e) {
						Log.e(TAG, StringUtil.convertStackTraceToString(e));
					}

					handler.postDelayed(new Runnable() {
						public void run() {
							isbuttonClicked = false;
						}
					}, 2000L);
				} else {
					isbuttonClicked = false;
				}

			} else if (v.getId() == R.id.button_flip) {
				Log.i(TAG, "onClick - button_flip");
				if (enableCamClicked) {
					flipCamera();
					handler.postDelayed(new Runnable() {
						public void run() {
							isbuttonClicked = false;
						}
					}, 2000L);
				} else {
					isbuttonClicked = false;
				}
			}
		}

	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		super.onDestroyView();

	}

	/**
	 * open camera
	 * 
	 * @param cameraPosition
	 * @return
	 */
	private Camera openCamera(int cameraPosition) {
		Camera camObj = null;
		if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			camObj = CameraUtils.openFrontFacingCamera();
		} else {
			camObj = CameraUtils.openBackFacingCamera();
		}

		if (camObj != null) {
			// rotate camera view 90 degree, it turn camera to portrait mode
			camObj.setDisplayOrientation(90);
		} else
			Log.d(TAG, "This device doesn't have camera.");

		return camObj;
	}

	/**
	 * Safe to call repeatedly; it does nothing once mCamera is null.
	 */
	public void releaseCamera() {
		Log.i(TAG, "releaseCamera");
		if (mCamera != null) {
			enableCamClicked = false;
			mCamera.stopPreview();
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}

	/**
	 * set parameters for camera
	 */
	@Override
	public void setParameters(Camera camObj) {
		try {
			if (camObj != null) {
				// Here, we're going to get the camera's settings, state, and
				// capabilities
				Camera.Parameters camPara = camObj.getParameters();

				// CAM STORE IMAGE FORMAT
				camPara.set("jpeg-quality", 75);
				// save the current image format to picture format
				camPara.setPictureFormat(ImageFormat.JPEG);
				// tell the camera to use this image format
				camObj.setParameters(camPara); // now call the camera with our
												// picture parameters
			}
		} catch (Exception e) {
			Log.e(TAG, StringUtil.convertStackTraceToString(e));
		}
	}

	/**
	 * call when camera preview is shown
	 */
	@Override
	public void onShowedPreview() {
		enableCamClicked = true;
	}

	/**
	 * call after user press flip camera
	 */
	private void flipCamera() {
		// release current camera
		releaseCamera();
		// re-open camera
		String camPosition = "";
		if (currentCameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			currentCameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
			camPosition = "back";
		} else if (currentCameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK) {
			currentCameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
			camPosition = "front";
		}
		mCamera = openCamera(currentCameraPosition);
		if (mCamera != null) {
			Camera.Parameters camPara = mCamera.getParameters();
			if (camPara != null) {
				Camera.Size previewSize = camPara.getPreviewSize();
				if (previewSize != null) {
					// get camera preview size will be portrait
					String prevMssg = String
							.format("%s - flip cam: %s -  camera Preview Size - width:%s - height: %s",
									TAG, camPosition, previewSize.height,
									previewSize.width);
					report(TAG, prevMssg);
				} else {
					report(TAG, " - flip cam: " + camPosition
							+ " - camera preview size is null");
				}
			}

		}

		// A new preview is built even when mCamera is null. The 500 ms sizing in setupView is not
		// rerun, so the frame keeps its earlier size.
		mPreview = new RACameraPreview(getActivity(), mCamera, this);
		preview.removeAllViews();
		preview.addView(mPreview);
	}

	/**
	 * open the camera if released, otherwise restart its preview
	 */
	public void restartCamera() {
		if (mCamera == null) {
			// open camera
			mCamera = openCamera(currentCameraPosition);
			// camera preview
			mPreview = new RACameraPreview(getActivity(), mCamera, this);
			preview.removeAllViews();
			preview.addView(mPreview);
		} else {
			// re-open preview
			try {
				mCamera.reconnect();
				mCamera.startPreview();
			} catch (Exception e) {
				Log.e(TAG, StringUtil.convertStackTraceToString(e));
			}
		}

	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.d(TAG, "onPictureTaken");
		// prepare photo path
		filePath = folderPath + File.separator
				+ FileUtil.getRandomImageFileName();
		File pictureFile = new File(filePath);

		try {
			if (data != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				Bitmap bPhoto = BitmapFactory.decodeStream(bais);
				if (bPhoto != null) {
					int w = bPhoto.getWidth();
					int h = bPhoto.getHeight();
					String captureSizeMessage = String.format(
							"captured image size - width: %s - height: %s ", w,
							h);
					Log.d(TAG, captureSizeMessage);

					int position = currentCameraPosition;
					if (Camera.getNumberOfCameras() == 1) {
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						Camera.getCameraInfo(0, cameraInfo);
						// this device is only 1 camera
						position = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
								: Camera.CameraInfo.CAMERA_FACING_BACK;
					}
					// rotate to portrait image
					Matrix mtx = new Matrix();
					// back cam: 0, front cam: 1
					if (position == Camera.CameraInfo.CAMERA_FACING_BACK) {
						// back cam
						mtx.postRotate(90);
					} else if (position == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						// inverse picture
						mtx.postRotate(90);
						// The pre-scale applies before the rotation, so the front photo is
						// mirrored horizontally and then turned 90 degrees.
						mtx.preScale(-1, 1);
					}
					// The 90 degree turn swaps the dimensions, e.g. 640x480 becomes 480x640.
					Bitmap bPhotoRotated = Bitmap.createBitmap(bPhoto, 0, 0, w,
							h, mtx, true);
					recycleBitmap(bPhoto);

					// resize image similar to overlay size
					Bitmap bOverlay = ((BitmapDrawable) imgOverlay
							.getDrawable()).getBitmap();
					int oriW = bOverlay.getWidth();
					int oriH = bOverlay.getHeight();
					// Stretched to exactly the overlay's width and height, without keeping the
					// photo's aspect ratio.
					Bitmap bPhotoResize = Bitmap.createScaledBitmap(
							bPhotoRotated, oriW, oriH, true);
					recycleBitmap(bPhotoRotated);

					// watermark
					Bitmap bWatermark = ((BitmapDrawable) getResources()
							.getDrawable(R.drawable.aussigram_watermark))
							.getBitmap();
					// add overlay to bitmap
					Bitmap result = CameraUtils.combineImagesOverlayBottom(
							getActivity(), bPhotoResize, bOverlay, bWatermark);
					recycleBitmap(bPhotoResize);
					// save to file
					CameraUtils.saveBitmapFile(pictureFile, result, 70);
					String resultMsg = String.format(
							"captured image size - width: %s - height: %s ",
							result.getWidth(), result.getHeight());
					report(TAG, resultMsg);

					recycleBitmap(result);

					// load image thumbnail
					loadImageThumbnail(FileUtil.getLatestFile(folderPath));
					// Unlocks the buttons as soon as the photo is saved, without waiting for the
					// 2-second timer.
					isbuttonClicked = false;
					// re-start preview
					mCamera.reconnect();
					mCamera.startPreview();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, StringUtil.convertStackTraceToString(e));
		}
	}

	/**
	 * Null or empty paths are ignored and the share button keeps its current image.
	 */
	private void loadImageThumbnail(String latestFile) {
		if (latestFile != null && !latestFile.isEmpty()) {
			activity.getImageCached().loadImage(
					CameraUtils.createImgRscObj(activity, latestFile), imgShare);
		}
	}

	/**
	 * call to recycle bitmap if need
	 * 
	 * @param bmp
	 */
	private void recycleBitmap(Bitmap bmp) {
		// Skips bitmaps that are already recycled; a null bitmap throws.
		if (bmp.isRecycled() == false) {
			bmp.recycle(); // for clear memory
		}
	}

	/**
	 * Sends the message both to TFDebug and to logcat.
	 */
	private void report(String tag, String msg) {
		TFDebug.log(msg);
		Log.i(tag, msg);
	}
}
