/*
 * Shows an external feed page in a WebView with JavaScript enabled, loading the address held in
 * Constants.FB_FEED_URL. A private WebViewClient keeps link clicks inside the WebView and swaps
 * the view on screen. The progress layout shows when each page starts loading, and the WebView
 * takes its place again when that page finishes.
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

public class FacebookFeed extends Fragment{
	private WebView webView;
	private RelativeLayout pl;

	private View containerView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		containerView =  inflater.inflate(R.layout.facebookfeed, container, false);
		webView = (WebView) containerView.findViewById(R.id.facebookfeedWebView);
		pl = (RelativeLayout) containerView.findViewById(R.id.pl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new Callback());
		webView.loadUrl(Constants.FB_FEED_URL);
		return containerView;
	}
	
	
	
	/**
	 * Reads the outer fragment's pl and webView fields, so it is attached only after onCreateView
	 * has assigned them.
	 */
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load the clicked URL itself instead of handing it
			// to another app.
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
