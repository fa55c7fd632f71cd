package com.cymeza.in;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cymeza.in.lib.model.ContentInfo;

/**
 * Opens the content's YouTube link in a WebView, under an action bar that shows the title. The
 * page plays its video inside the WebView.
 */
public class RAWebViewPlayerActivity extends RABaseFragmentActivity {
	private static final String EXTRA_CONTENT = "RAWebViewPlayerActivity.EXTRA_CONTENT";
	private static final String EXTRA_TITLE = "RAWebViewPlayerActivity.EXTRA_TITLE";

	private FrameLayout mContainer;
	private WebView mWebView;

	public static Intent newInstance(Context context, ContentInfo content, String title) {
		Intent intent = new Intent(context, RAWebViewPlayerActivity.class);
		intent.putExtra(EXTRA_CONTENT, (Parcelable) content);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ra_youtube_view);

		ContentInfo content = getIntent().getParcelableExtra(EXTRA_CONTENT);
		initActionBar(content, getIntent().getStringExtra(EXTRA_TITLE));

		mContainer = (FrameLayout) findViewById(R.id.ra_wb_youtube_container);
		mWebView = (WebView) findViewById(R.id.ra_webView);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The chrome client lets the page's HTML5 player run; the view client keeps links in
		// this WebView.
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(content.getUrl());
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The WebView is taken out of the layout before it is destroyed, which also stops the
		// video.
		mContainer.removeView(mWebView);
		mWebView.destroy();
		super.onDestroy();
	}
}
