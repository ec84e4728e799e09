/*
 * Drives push messages end to end: deliver broadcasts an intent as GCM does, lets the receiver
 * start GcmIntentService, and runs that service until its wake lock is released; each test then
 * checks what the service left behind. A fresh Calendars provider serves the calendar authority in
 * each test, so Util's calendar calls land in its lists.
 */
package com.garrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import com.garrirel.activity.DrawerActivity;
import com.garrirel.activity.SplashScreen;
import com.garrirel.util.Constants;
import com.garrirel.util.MaxSharedPreferences;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import stubserver.BackendServer;

/** Push messages as GCM delivers them: through GcmBroadcastReceiver to GcmIntentService. */
public class GcmPushTest extends AppTest {

	private Application app;
	/**
	 * A new provider is made for each test, so its lists start empty.
	 */
	private Calendars calendar;

	@Before
	public void setUp() {
		// Push responses go to the backend's push/response path, where ack() looks for them.
		System.setProperty("rocq.push_response_url", Constants.base_domain + "push/response");
		app = RuntimeEnvironment.getApplication();
		calendar = Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
	}

	@Test
	public void messageShowsNotificationThatOpensTheDrawer() throws Exception {
		deliver(new Intent().putExtra("NOTIFICATION_BAR", bar("Booking confirmed", "See you at 10:30", "info").toString()));
		// The bar's title and msg become the notification's title and text.
		Notification n = notifications().getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Booking confirmed", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("See you at 10:30", n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DrawerActivity.class.getName(), open.getComponent().getClassName());
		// With a known user, the drawer opened from the notification is expected to stay open.
		knownUser();
		assertFalse(Robolectric.buildActivity(DrawerActivity.class, open).setup().get().isFinishing());
	}

	@Test
	public void rescheduleRecreatesEventsAndCancelDeletesThem() throws Exception {
		// A per-run id keeps this booking's saved event apart from other runs.
		String booking = "R" + System.nanoTime();
		MaxSharedPreferences.getInstance(app).saveString(booking, "7");
		JSONObject reschedule = bar("Rescheduled", "New time", "reschedule").put("reschedulelist", new JSONArray()
				.put(new JSONObject().put("bookingId", booking).put("bookingDate", "2030-05-06")
						.put("bookingTime", "10:30 AM-10:45 AM").put("doctorName", "Dr Ivo Marsh")
						.put("hospitalName", "Northside Clinic")));
		deliver(new Intent().putExtra("NOTIFICATION_BAR", reschedule.toString()));
		// The reschedule deletes the booking's saved event 7 before adding the new one.
		assertEquals(List.of(7L), calendar.deleted);
		// The new event is the provider's first insert, so it gets id 1, which is saved under the
		// booking; "10:30 AM-10:45 AM" splits at the hyphen into start and end.
		ContentValues event = calendar.inserted.get(0);
		assertEquals("Appointment with Dr Ivo Marsh", event.getAsString(CalendarContract.Events.TITLE));
		// Months count from 0, so 4 is May.
		assertEquals(new GregorianCalendar(2030, 4, 6, 10, 30).getTimeInMillis(),
				(long) event.getAsLong(CalendarContract.Events.DTSTART));
		assertEquals(new GregorianCalendar(2030, 4, 6, 10, 45).getTimeInMillis(),
				(long) event.getAsLong(CalendarContract.Events.DTEND));

		deliver(new Intent().putExtra("NOTIFICATION_BAR",
				bar("Cancelled", "Your booking is cancelled", "cancelled").put("bookingids", booking + ",X1").toString()));
		// Event 1 is deleted; X1 has no saved event, so it reads as 0 and deletes nothing.
		assertEquals(List.of(7L, 1L), calendar.deleted);
		// The preference is reset to 0 after the delete.
		assertEquals("0", MaxSharedPreferences.getInstance(app).getString(booking, null));
	}

	@Test
	public void rocqMessageIsHandledByTheRocqService() throws Exception {
		// The timestamp marks this message, so ack() finds its own acknowledgement.
		String sent = String.valueOf(System.nanoTime());
		deliver(new Intent().putExtra("messageType", "rq_disp").putExtra("message", "Your report is ready")
				.putExtra("timestamp", sent).putExtra("ref", "camp7").putExtra("src", "push")
				.putExtra("rq_param", "{\"screen\":\"reports\"}")
				.putExtra("NOTIFICATION_BAR", bar("App's own", "not shown", "info").toString()));
		// The rocq service shows the message; the NOTIFICATION_BAR payload gives no notification
		// of its own.
		assertNull(notifications().getNotification(GcmIntentService.NOTIFICATION_ID));
		Notification n = notifications().getNotification(0);
		assertNotNull("a notification without a small icon is refused", n.getSmallIcon());
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your report is ready", n.extras.getString(Notification.EXTRA_TEXT));
		Intent launch = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		// The keys of rq_param arrive as launch extras, beside ref.
		assertEquals("reports", launch.getStringExtra("screen"));
		assertEquals("camp7", launch.getStringExtra("ref"));

		// The acknowledgement is sent in the background, so the test waits for it.
		waitUntil(() -> ack(sent) != null);
		Map<String, String> ack = ack(sent);
		assertEquals("cl", ack.get("cj"));
		assertEquals("camp7", ack.get("cs"));
		assertFalse(ack.get("d").isEmpty());
	}

	@Test
	public void payloadMissingAKeyShowsNothing() throws Exception {
		deliver(new Intent().putExtra("NOTIFICATION_BAR", "{\"title\":\"Hello\",\"msg\":\"No type\"}"));
		assertTrue(notifications().getAllNotifications().isEmpty());
		// Instead of a notification, the service logs the rejection under the tag garrirel.
		assertTrue(ShadowLog.getLogsForTag("garrirel").stream()
				.anyMatch(l -> l.msg.startsWith("notification not proper")));
	}

	/** Broadcasts the message as GCM does and runs the service the receiver starts until it releases its wake lock. */
	private void deliver(Intent message) {
		// Idling the main looper lets the receiver run and start the service.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.garrirel"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildIntentService(GcmIntentService.class, service).create().startCommand(0, 1);
		// Waiting for the wake lock's release makes the service's results visible to the
		// assertions after deliver.
		waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * payloadMissingAKeyShowsNothing builds its payload by hand to leave type out.
	 */
	private static JSONObject bar(String title, String msg, String type) throws Exception {
		return new JSONObject().put("title", title).put("msg", msg).put("type", type);
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Null while no acknowledgement with that timestamp in ch has arrived.
	 */
	private static Map<String, String> ack(String sent) {
		return BackendServer.pushResponses.stream().filter(r -> sent.equals(r.get("ch"))).findFirst().orElse(null);
	}

	/** The device's calendar: one visible calendar; keeps the events inserted and the ids deleted. */
	public static class Calendars extends DeviceProvider {
		final List<ContentValues> inserted = new ArrayList<>();
		final List<Long> deleted = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query answers one row, calendar id 3, which fits getCalendarId's one-column
			// projection, so a visible calendar is found.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 3L });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// Ids count inserts: the first is 1, the second 2.
			return ContentUris.withAppendedId(uri, inserted.size());
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Records the id at the end of the event URI.
			deleted.add(ContentUris.parseId(uri));
			return 1;
		}
	}
}
