package com.garrirel.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garrirel.BaseActivity1;
import com.garrirel.R;

/**
 * Shows the external booking page of a doctor whose appointments are taken by the outside booking
 * service, for its doctor id (qikid) and hospital id.
 */
public class PractoWebView extends BaseActivity1 {

	private RelativeLayout pl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_book_appointment));
		setContentView(R.layout.activity_practo_web_view);
		pl = (RelativeLayout) findViewById(R.id.pl);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pl.setVisibility(View.GONE);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// The ids come as the status reply gave them (text or number).
		Bundle extras = getIntent().getExtras();
		webView.loadUrl(getString(R.string.practo_booking_url, String.valueOf(extras.get("qikid")),
				String.valueOf(extras.get("hospitalid"))));
	}
}
