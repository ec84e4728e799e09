package com.garrirel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrirel.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashScreenTest extends AppTest {

	@Test
	public void newUserGoesToTheLoginScreen() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		waitUntil(() -> started(splash.get()) != null);
		assertEquals(LoginPage.class.getName(), started(splash.get()));
	}

	@Test
	public void knownUserGoesToTheDrawer() {
		knownUser();
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		waitUntil(() -> started(splash.get()) != null);
		assertEquals(DrawerActivity.class.getName(), started(splash.get()));
	}

	private static String started(SplashScreen splash) {
		Intent intent = shadowOf(splash).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
