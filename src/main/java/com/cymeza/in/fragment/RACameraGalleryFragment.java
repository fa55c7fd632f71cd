/*
 * Shows the photos of one folder in a swipeable pager and lets the user share the photo on screen
 * or open a download link in a browser. Its capture image, title, folder path and camera size come
 * from the constructor, or from the saved bundle when the fragment is recreated through the empty
 * constructor. setupView lists the folder's images once and hands that list to the pager adapter
 * along with the camera size. onResume loads the share info and the download link, and rebuilds
 * the dialog texts that onSharePressed passes with the file of the current page.
 */
package com.cymeza.in.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.adapter.RAGalleryPagerAdapter;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.model.CaptureImage;
import com.cymeza.in.lib.model.XMLShare;
import com.cymeza.in.lib.util.FileUtil;
import com.cymeza.in.lib.util.Sharing;
import com.cymeza.in.lib.util.StringUtil;
import com.cymeza.in.util.ShareUtil;
import com.cymeza.in.util.WebtrendsUtil;

import java.io.File;
import java.util.List;

/**
 * Gallery fragment
 * 
 */
public class RACameraGalleryFragment extends RABaseFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	public static final String TAG = RACameraGalleryFragment.class
			.getSimpleName();

	/**
	 * Bundle keys for onSaveInstanceState and onCreate; the capture image itself is stored under
	 * TAG.
	 */
	private static final String TOPIC_TITLE = "ra_topic_title";
	private static final String FOLDER_PATH = "ra_folder_path";
	private static final String CAM_WIDTH = "ra_cam_width";
	private static final String CAM_HEIGHT = "ra_cam_height";

	private CaptureImage mCaptureImage;
	private String mTitleHeader;
	/**
	 * The folder and camera size come from the constructor and are kept in the saved state.
	 */
	private String mFolderPath;
	private int mCamWidth;
	private int mCamHeight;

	private View view;

	// UI
	private ViewPager viewPager;
	private Button btnShare;

	// photo loop
	private List<String> images;

	// share dialog info
	private XMLShare.u mShareInfo;
	/**
	 * Filled from plain resources in setupView, then replaced in onResume by versions formatted
	 * with the download link; as onResume runs after onCreateView, a share normally sends the
	 * formatted texts.
	 */
	private String mDialogTitle;
	private String mDialogContent;
	private String mDialogShortContent;

	public RACameraGalleryFragment() {

	}

	public RACameraGalleryFragment(CaptureImage captureImage, String titleHeader,
			String folderPath, int camWidth, int camHeight) {
		mCaptureImage = captureImage;
		mTitleHeader = titleHeader;
		mFolderPath = folderPath;
		mCamWidth = camWidth;
		mCamHeight = camHeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here, as a recreated fragment waiting in the back stack gets no onCreateView before
		// its state is saved again.
		if (mCaptureImage == null && savedInstanceState != null) {
			mCaptureImage = (CaptureImage) savedInstanceState
					.getSerializable(TAG);
			mTitleHeader = savedInstanceState.getString(TOPIC_TITLE);
			mFolderPath = savedInstanceState.getString(FOLDER_PATH);
			// getInt falls back to 0 when the key is absent, so a bundle without sizes gives the
			// adapter a 0 by 0 camera size.
			mCamWidth = savedInstanceState.getInt(CAM_WIDTH);
			mCamHeight = savedInstanceState.getInt(CAM_HEIGHT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ra_camera_capture_share, null);

		super.onCreateView(
				null,
				getResources().getString(
						R.string.cam_header_title_share),
				false);
		setupView();
		return view;
	}

	private void setupView() {

		mDialogTitle = getResources().getString(
				R.string.cam_share_dialog_title);
		mDialogContent = getResources().getString(
				R.string.cam_share_dialog_content);
		mDialogShortContent = getResources().getString(
				R.string.cam_share_dialog_content_short);

		// The pager's page index is also the index into this list, which is how onSharePressed
		// finds the file on screen.
		images = FileUtil.getCameraImagesOrdered(getActivity(),
				new String[] { mFolderPath });
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		RAGalleryPagerAdapter adapter = new RAGalleryPagerAdapter(
				getActivity(), images, mCamWidth, mCamHeight);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		btnShare = (Button) view.findViewById(R.id.button_share);
		btnShare.setOnClickListener(this);
		// open app
		view.findViewById(R.id.button_open_app).setOnClickListener(this);

	}

	/**
	 * The capture image, the title, the folder and the camera size are saved; onCreate
	 * restores them.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(TAG, mCaptureImage);
		outState.putString(TOPIC_TITLE, mTitleHeader);
		outState.putString(FOLDER_PATH, mFolderPath);
		outState.putInt(CAM_WIDTH, mCamWidth);
		outState.putInt(CAM_HEIGHT, mCamHeight);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_share:
			onSharePressed();
			break;
		case R.id.button_open_app:
			onOpenAppClicked();
			break;
		}
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW; nothing here checks that such an app
	 * exists before startActivity.
	 */
	private void onOpenAppClicked(){
		String url = ((RAApplication) getActivity().getApplication())
				.getAppDownloadUrlForBrowser();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		startActivity(browserIntent);
	}
	
	private void onSharePressed() {
		try {
			// With an empty folder the list is empty, so get(0) throws IndexOutOfBoundsException;
			// the catch below logs it and neither the dialog nor the tracking call runs.
			String filePath = images.get(viewPager.getCurrentItem());
			final String disc = getResources().getString(R.string.ra_article_disclaimer);
			Sharing.startDialogShareViaImage(getActivity(),
					mDialogTitle,
					Uri.fromFile(new File(filePath)), mDialogTitle,
					mDialogContent, mDialogShortContent, disc, mShareInfo);

			// Tracking runs only when the share dialog was started without throwing.
			WebtrendsUtil.onInstanceClick(getResources().getString(
					R.string.app_data_source_name), "photo share");

		} catch (Exception e) {
			Log.e(TAG, StringUtil.convertStackTraceToString(e));
		}
	}

	/**
	 * Page changes need no handling, since the current page is read only when share is pressed.
	 */
	@Override
	public void onPageSelected(int pos) {

	}

	@Override
	public void onPageScrolled(int pos, float ratio, int ratioPix) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The download link is always loaded for LanguageType.INDO, while the share info below
		// uses the device's system language.
		String linkDownloadApp = ShareUtil.loadLinkShare(getActivity(),
				"ra_share_url", LanguageType.INDO);
		mShareInfo = ShareUtil.loadAussiegramShare(getActivity(), "ra_share_url", ((RAApplication) getActivity().getApplication()).getDeviceSystemLanguage());
		// The content format receives the same link for both of its arguments; the short content
		// receives it once.
		mDialogContent = String.format(
				getResources().getString(R.string.cam_share_dialog_content),
				linkDownloadApp, linkDownloadApp);
		mDialogShortContent = String.format(
				getResources().getString(R.string.cam_share_dialog_content_short),
				linkDownloadApp);
	}
}
