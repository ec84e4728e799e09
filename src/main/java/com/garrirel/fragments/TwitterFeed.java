/*
 * Shows an external feed page in a WebView with JavaScript enabled, loading the address held in
 * Constants.TWITTER_FEED_URL. A private WebViewClient keeps link clicks inside the WebView. It
 * shows a progress layout in place of the WebView when each page starts loading, and brings the
 * WebView back when that page finishes.
 */
package com.garrirel.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garrirel.R;
import com.garrirel.util.Constants;

public class TwitterFeed extends Fragment {
	private WebView webView;
	private RelativeLayout pl;

	private View containerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		containerView = inflater.inflate(R.layout.twitterfeed, container,
				false);
		webView = (WebView) containerView.findViewById(R.id.twitterfeedWebView);
		pl = (RelativeLayout) containerView.findViewById(R.id.pl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new Callback());
		webView.loadUrl(Constants.TWITTER_FEED_URL);
		return containerView;
	}

	/**
	 * Uses the outer fragment's pl and webView fields, so it is attached only after onCreateView
	 * has assigned both.
	 */
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes this WebView load the clicked URL itself rather than passing
			// it to another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pl.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pl.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}

	}
}
