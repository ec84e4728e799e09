/*
 * Checks MainActivity's own Android side under Robolectric: the ringer notification channel it
 * creates on start, and how it routes capture results to the pending Dart results held on
 * HmssdkFlutterPlugin's shared instance. capture replays the system's answer through
 * onActivityResult, and Answers records what each pending result receives. An approved capture
 * answers its pending result once, with null, and clears it; a refused one leaves both untouched.
 */
package com.garrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.flutter.plugin.common.MethodChannel;
import live.hms.hmssdk_flutter.HmssdkFlutterPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * These are the request codes that the tests expect MainActivity to map to the screen share
	 * and audio share results.
	 */
	private static final int SCREEN_CAPTURE = 192;
	private static final int AUDIO_CAPTURE = 182;

	@Test
	public void startCreatesTheRingerChannel() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		NotificationChannel channel = activity.getSystemService(NotificationManager.class)
				.getNotificationChannel("noti_push_ringer");
		assertNotNull(channel);
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		// The sound is the raw ringer resource addressed by the package name.
		assertEquals(Uri.parse("android.resource://com.garrirel/" + R.raw.ringer), channel.getSound());
	}

	@Test
	public void approvedScreenCaptureAnswersThePendingShare() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Answers answers = new Answers();
		// The pending result is put straight on the plugin's shared instance, where MainActivity
		// finds it.
		HmssdkFlutterPlugin.hmssdkFlutterPlugin.androidScreenshareResult = answers;
		capture(activity, SCREEN_CAPTURE, Activity.RESULT_OK);
		assertEquals(1, answers.size());
		// success was called once, with null.
		assertEquals(null, answers.get(0));
		// The field is cleared after answering.
		assertEquals(null, HmssdkFlutterPlugin.hmssdkFlutterPlugin.androidScreenshareResult);
	}

	@Test
	public void approvedAudioCaptureAnswersThePendingShare() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Answers answers = new Answers();
		HmssdkFlutterPlugin.hmssdkFlutterPlugin.androidAudioShareResult = answers;
		capture(activity, AUDIO_CAPTURE, Activity.RESULT_OK);
		assertEquals(1, answers.size());
		assertEquals(null, answers.get(0));
		assertEquals(null, HmssdkFlutterPlugin.hmssdkFlutterPlugin.androidAudioShareResult);
	}

	@Test
	public void refusedCaptureReachesNothing() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Answers screen = new Answers();
		Answers audio = new Answers();
		HmssdkFlutterPlugin.hmssdkFlutterPlugin.androidScreenshareResult = screen;
		HmssdkFlutterPlugin.hmssdkFlutterPlugin.androidAudioShareResult = audio;
		// Both captures are refused, and the test expects neither pending result to be answered or
		// replaced.
		capture(activity, SCREEN_CAPTURE, Activity.RESULT_CANCELED);
		capture(activity, AUDIO_CAPTURE, Activity.RESULT_CANCELED);
		assertTrue(screen.isEmpty() && audio.isEmpty());
		assertSame(screen, HmssdkFlutterPlugin.hmssdkFlutterPlugin.androidScreenshareResult);
		assertSame(audio, HmssdkFlutterPlugin.hmssdkFlutterPlugin.androidAudioShareResult);
	}

	/** The system's capture dialog, asked for with the request code, answers with the result code. */
	private static void capture(Activity activity, int requestCode, int resultCode) {
		Intent ask = new Intent("android.media.action.CAPTURE_REQUEST");
		activity.startActivityForResult(ask, requestCode);
		// receiveResult matches the earlier request by its intent and delivers requestCode and
		// resultCode to onActivityResult.
		shadowOf(activity).receiveResult(ask, resultCode, new Intent());
	}

	/** A pending result on the Dart side: keeps what it is answered. */
	private static class Answers extends ArrayList<Object> implements MethodChannel.Result {
		@Override
		public void success(Object result) {
			// Each success value is kept, so size counts the answers and get(0) gives the value.
			add(result);
		}
	}
}
