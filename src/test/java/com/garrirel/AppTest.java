package com.garrirel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.garrirel.util.Constants;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;

/** Base of the tests that run the app against the stand-in backend on the port its setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = BackendServer.start(URI.create(Constants.base_domain).getPort());
		}
	}

	/** An endpoint of the stand-in backend that never answers: a test points a Constants URL at it to make that call fail. */
	public static final String UNANSWERED = Constants.base_domain + "json/unanswered";

	/** Each Constants URL as it was loaded. */
	private static final Map<Field, Object> URLS = new HashMap<>();

	static {
		try {
			for (Field field : Constants.class.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& field.get(null) instanceof String && ((String) field.get(null)).startsWith(Constants.base_domain)) {
					URLS.put(field, field.get(null));
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Points each Constants URL that a test changed back at the backend; runs after every test. */
	@After
	public void restoreUrls() {
		try {
			for (Map.Entry<Field, Object> url : URLS.entrySet()) {
				url.getKey().set(null, url.getValue());
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static int devices;

	/** Each test is a new device, with no user held from an earlier one. */
	@Before
	public void newDevice() {
		Constants.appUser = null;
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device" + (++devices) + "-" + System.nanoTime());
	}

	/** Makes this device's user a known one with a saved profile, as the profile screen saves it; answers its id. */
	public static long knownUser() {
		String device = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		try {
			long id = new JSONObject(get("userbydeviceId?deviceId=" + device + "&notifyId=&platform=Android"))
					.getLong("aId");
			get("updateprofile?userId=" + id + "&name=Asha%20Verne&email=asha@mail.example&gender=2"
					+ "&mobileNumber=9876543210&city=102&cityOther=&dob=1990-04-12&t=1");
			return id;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A GET of the backend's json/ endpoint, as the app's services send it. */
	public static String get(String endpoint) throws Exception {
		try (InputStream in = new URL(Constants.base_domain + "json/" + endpoint + "&av=1.6").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper, its clock going on, until the condition holds while background work answers. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * AsyncTask's serial queue runs tasks one after another: an empty task queued now ends after
	 * those queued before it; then the main looper runs their results.
	 */
	public static void afterQueuedTasks(int seconds) throws Exception {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nothing) {
				return null;
			}
		}.execute().get(seconds, TimeUnit.SECONDS);
		waitUntil(() -> true);
	}

	/** The latest alert's message. */
	public static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps a button of the latest alert, which shows, and lets its action run. */
	public static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the stand-in server keeps under that name, where no endpoint answers it. */
	public static <T> T stored(String name) throws ReflectiveOperationException {
		Object store = field(BackendServer.class, server, "store");
		return field(store.getClass(), store, name);
	}

	/** The requests that the server kept (feedback, home care, offers taken, mails), copied under the lock its threads hold. */
	public static List<Map<String, String>> requests() {
		try {
			Object store = field(BackendServer.class, server, "store");
			synchronized (store) {
				return new ArrayList<>(AppTest.<List<Map<String, String>>>field(store.getClass(), store, "requests"));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Class<?> type, Object of, String name) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(of);
	}
}
