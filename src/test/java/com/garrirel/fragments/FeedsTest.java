/*
 * Opens the drawer at entry 6 and checks that its web view loaded Constants.FB_FEED_URL, then taps
 * entry 7 and waits for the second web view to appear before checking Constants.TWITTER_FEED_URL.
 */
package com.garrirel.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.util.Constants;

import org.junit.Test;

public class FeedsTest extends AppTest {

	@Test
	public void theFacebookAndTwitterFeedsLoadTheirPages() {
		knownUser();
		DrawerActivity drawer = Screens.drawer(6);
		WebView facebook = (WebView) drawer.findViewById(R.id.facebookfeedWebView);
		assertEquals(Constants.FB_FEED_URL, shadowOf(facebook).getLastLoadedUrl());
		((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
		// The second feed's view exists only once its fragment has replaced the first, hence the
		// wait.
		waitUntil(() -> drawer.findViewById(R.id.twitterfeedWebView) != null);
		WebView twitter = (WebView) drawer.findViewById(R.id.twitterfeedWebView);
		assertEquals(Constants.TWITTER_FEED_URL, shadowOf(twitter).getLastLoadedUrl());
	}
}
