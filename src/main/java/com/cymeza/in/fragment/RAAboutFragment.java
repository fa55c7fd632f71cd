package com.cymeza.in.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.async.RAAsyncTask;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.ui.RAShareNavi;
import com.cymeza.in.lib.util.AndroidUtil;
import com.cymeza.in.lib.util.StringUtil;
import com.cymeza.in.lib.xml.XmlUtil;

import java.util.Locale;

/**
 * Display information for "About" page
 * 
 */

public class RAAboutFragment extends RABaseFragment implements RAShareNavi.NavigationListener {
	
	public static final String TAG = RAAboutFragment.class.getSimpleName();
	private RAShareNavi shareNaviView;
	private WebView webContent;
	private RAApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// A null subtitle and false select the plain title header.
		super.onCreateView(getActivity().getResources().getString(R.string.ra_fragment_header_about), null, false);

		app = ((RAApplication) getActivity().getApplication());
		setUpWebView();

		// set wrapper screen
		View wrapContent = inflater.inflate(R.layout.ra_about_content_layout, null);

		FrameLayout container = (FrameLayout) wrapContent.findViewById(R.id.ra_about_content_frame);
		// The web view must already exist here, so setUpWebView runs first.
		container.addView(webContent, getLayoutParamsContent());
		// Added after the web view, so the navigation bar draws on top of it at the bottom of the
		// frame.
		setUpNavigation(container);
		return wrapContent;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (app.isCheckLanguageEn()) {
			// Show post data on first open app
			shareNaviView.getTgbOnOff().performClick();
		} else {
			// Otherwise the alternate-language content is shown straight away.
			setUpContent(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		webContent = new WebView(getActivity());
		webContent.setVerticalScrollBarEnabled(false);
		webContent.setHorizontalScrollBarEnabled(false);
		webContent.setFadingEdgeLength(0);
		webContent.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		webContent.clearCache(true);

		WebSettings webSettings = webContent.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Page scripts reach WebAppInterface as "cymeza". It is added only on API 17 and later, where
		// only its @JavascriptInterface methods are callable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webContent.addJavascriptInterface(new WebAppInterface(), "cymeza");
		}

		if (AndroidUtil.hasHoneycomb()) {
			webContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void setUpNavigation(FrameLayout view) {
		int h = getResources().getInteger(R.integer.ra_topic_list_header_h);
		shareNaviView = new RAShareNavi(getActivity(), h);
		view.addView(shareNaviView, getLayoutParams());
		shareNaviView.setTabListener(this);
		shareNaviView.getBtnShare().setVisibility(View.GONE);
	}

	/**
	 * Set title header. Set html value to web view.
	 * 
	 * @param isActive
	 *            Toogle Button value
	 */
	private void setUpContent(boolean isActive) {
		// With cached content, it is shown now and refreshed in the background without redrawing.
		// With none, the fetch calls this method again once the content is stored.
		String htmlContent = null;
		if (isActive) {
			setFragmentTitle(app.getStringByLocal(Locale.ENGLISH, R.string.ra_fragment_header_about));
			htmlContent = app.getAboutContent(LanguageType.ENGLISH);
			/*
			 * If "htmlContent" is null or empty. The App don't read data from
			 * cache, then get data from server, set cache, & then set content.
			 */
			if (htmlContent == null || htmlContent.isEmpty()) {
				loadAboutXMLData(LanguageType.ENGLISH, false);
			} else {
				/*
				 * Set up cache at background thread (Without content)
				 */
				loadAboutXMLDataOnlySaveCache(LanguageType.ENGLISH);
			}
		} else {
			setFragmentTitle(app.getStringByLocal(app.getAltLocale(), R.string.ra_fragment_header_about));
			htmlContent = app.getAboutContent(LanguageType.INDO);

			if (htmlContent == null || htmlContent.isEmpty()) {
				/*
				 * If "htmlContent" is null or empty. The App don't read data
				 * from cache, then get data from server, set cache, & then set
				 * content.
				 */
				loadAboutXMLData(LanguageType.INDO, false);
			} else {
				/*
				 * Set up cache at background thread (Without content)
				 */
				loadAboutXMLDataOnlySaveCache(LanguageType.INDO);
			}
		}
		// Runs in both branches, so on a cache miss empty formatted content is shown until the
		// fetch completes.
		webContent.loadDataWithBaseURL(null, StringUtil.formatHtml(getActivity(), htmlContent), "text/html", "utf-8", null);
	}

	private LayoutParams getLayoutParamsContent() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		double size = AndroidUtil.screenSize(getActivity());

		// Margins are in pixels, chosen by screen size. For example, 6.0 gets 20 at the sides and
		// 40 at top and bottom, and below 5.0 there is no margin.
		if (size >= 7.0) {
			params.setMargins(30, 60, 30, 60);
		} else if (size >= 5.0) {
			params.setMargins(20, 40, 20, 40);
		}

		return params;
	}

	@Override
	public void onShareClick() {

	}

	@Override
	public void onToggleClick(boolean isActive) {
		setUpContent(isActive);
	}

	/**
	 * Set up layout for share and navigation bar and setting on/off language
	 * button.
	 * 
	 */
	private LayoutParams getLayoutParams() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.ra_panel_tab_bottom_h));
		params.gravity = Gravity.BOTTOM;
		params.setMargins(0, 0, 0, 0);
		return params;
	}

	/**
	 * With isSaveCache true the result is only stored. With false the page is also redrawn for
	 * that language.
	 */
	private void loadAboutXMLData(final LanguageType type, final boolean isSaveCache) {
		String title = "";
		// Types other than these three leave the tooltip title empty.
		if (type == LanguageType.ENGLISH) {
			title = getResources().getString(R.string.ra_tooltip_about_title_en);
		} else if (type == LanguageType.CHINESE) {
			title = getResources().getString(R.string.ra_tooltip_about_title_cn);
		} else if (type == LanguageType.INDO) {
			title = getResources().getString(R.string.ra_tooltip_about_title_in);
		}

		final String tooltip_content = String.format(getActivity().getResources().getString(R.string.ra_popup_content_format), title);

		final RAAsyncTask aboutAsync = new RAAsyncTask(app.getApplicationContext());
		aboutAsync.setAsyncTaskListener(new RAAsyncTask.RAAsyncTaskListener() {

			@Override
			public void onTaskError(String message) {
				aboutAsync.cancel(true);
                Log.i(TAG, message);
			}

			@Override
			public void onTaskComplete(String response) {
				String vName = app.getAppVersion();
				String vSegment = ((type == LanguageType.ENGLISH) ? app.getResources().getString(R.string.ra_android_version) : app.getResources().getString(R.string.ra_android_version_in));
				app.setAboutContent(type, XmlUtil.buildHTMLDataFromXML(app.getApplicationContext(), response, tooltip_content,vName, vSegment));
				aboutAsync.cancel(true);
				// The page is redrawn only while its view exists, not after the user has left it.
				if (!isSaveCache && getView() != null) {
					// Only ENGLISH maps to true; every other type redraws the alternate-language
					// page.
					setUpContent((type == LanguageType.ENGLISH ? true : false));
				}
			}
		});

		String url = app.getXMLUrl(type);
		// On Honeycomb and later, the thread pool lets this fetch run alongside other AsyncTasks
		// instead of queuing on the serial default executor.
		if (AndroidUtil.hasHoneycomb()) {
			aboutAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			aboutAsync.execute(url);
		}
	}

	private void loadAboutXMLDataOnlySaveCache(final LanguageType type) {
		loadAboutXMLData(type, true);
	}

	/**
	 * JS interface to access java script
	 * 
	 */
	public class WebAppInterface {

		/**
		 * Open the popup to show tool tip
		 * 
		 */
		@JavascriptInterface
		public void openPopupTooltip() {
			// JavaScript interface calls arrive on a WebView background thread, so the UI work is
			// posted to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					((RAMainActivity) getActivity()).openMenuAndShowTooltip();
				}
			});
		}
	}

}
