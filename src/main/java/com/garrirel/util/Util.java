package com.garrirel.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.garrirel.Services.HttpServiceHandler;
import com.garrirel.model.Appointment;
import com.garrirel.model.MapModel;
import com.garrirel.model.Transaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers: the connection check, round pictures, names, spinner models, and the calendar
 * events of bookings. A booking's event id is kept in MaxSharedPreferences under the booking id
 * ("0" when it has none), where the history screen reads it back.
 */
public class Util {

	/**
	 * Booking times come from the server as "hh:mm a", e.g. "10:30 AM"; a slot is "start-end".
	 */
	private static final String TIME_FORMAT = "hh:mm a";

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * One spinner item per map entry, MapModel(key, value, 0), in the map's order.
	 */
	public static List<MapModel> getSpinnerModel(Map<Long, String> map) {
		List<MapModel> list = new ArrayList<MapModel>();
		for (Map.Entry<Long, String> entry : map.entrySet()) {
			list.add(new MapModel(entry.getKey(), entry.getValue(), 0));
		}
		return list;
	}

	/**
	 * Selects the first spinner item whose MapModel id is the given id; nothing changes when no
	 * item has it.
	 */
	public static void SelectSpinnerItemByValue(Spinner spinner, long id) {
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			if (((MapModel) adapter.getItem(position)).getId() == id) {
				spinner.setSelection(position);
				return;
			}
		}
	}

	/**
	 * Each word with its first letter upper case and the rest lower case: "rAHUL kumar" gives
	 * "Rahul Kumar". Spaces are kept as they are.
	 */
	public static String camelCaseName(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(name.length());
		boolean wordStart = true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isWhitespace(c)) {
				wordStart = true;
				result.append(c);
			} else {
				result.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
				wordStart = false;
			}
		}
		return result.toString();
	}

	/**
	 * Density-independent pixels to screen pixels, rounded.
	 */
	public static int convertDiptoPix(Context context, int dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * A round picture size by size pixels: the centre square of bmp scaled to size and cut to the
	 * circle inside it, transparent outside.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bmp, int size) {
		int side = Math.min(bmp.getWidth(), bmp.getHeight());
		int left = (bmp.getWidth() - side) / 2;
		int top = (bmp.getHeight() - side) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Loads the picture at url in the background and shows it round in view, as large as the
	 * picture's shorter side.
	 */
	public static void setBmpRound(String url, ImageView view) {
		new RoundImageTask(view, 0).execute(url);
	}

	/**
	 * Loads the picture at url in the background and shows it round in view, width by height dp
	 * (the circle takes the smaller of the two).
	 */
	public static void setBmpRound(String url, ImageView view, int width, int height) {
		new RoundImageTask(view, convertDiptoPix(view.getContext(), Math.min(width, height))).execute(url);
	}

	/**
	 * Fetches a picture, makes it round, and puts it in the view; a failed fetch leaves the view as
	 * it is. A size of 0 keeps the picture's own shorter side.
	 */
	private static class RoundImageTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView view;
		private final int size;

		RoundImageTask(ImageView view, int size) {
			this.view = view;
			this.size = size;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bmp = new HttpServiceHandler().getImageFromUrl(urls[0]);
			if (bmp == null) {
				return null;
			}
			int side = size > 0 ? size : Math.min(bmp.getWidth(), bmp.getHeight());
			return getCroppedBitmap(bmp, side);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				view.setImageBitmap(result);
			}
		}
	}

	/**
	 * Puts a new booking into the device's calendar and keeps the event id under the booking id.
	 * The event runs from the slot's start to its end on the booking day. Needs the calendar
	 * permissions; an event is made only when the device has a calendar.
	 */
	public static void createCalenderEvent(Appointment booking, Context context) {
		String start = booking.getTimeSlot() == null ? null : booking.getTimeSlot().getTimeStart();
		String end = booking.getTimeSlot() == null ? null : booking.getTimeSlot().getTimeEnd();
		String title = booking.isPhp() ? "Health check: " + booking.getPhpName() : "Appointment with " + booking.getDoctorName();
		String description = describe(booking.getBookingId(), booking.getRelativeName());
		insertEvent(context, booking.getBookingId(), title, description, booking.getHospitalName(),
				booking.getBookingDate(), start, end);
	}

	/**
	 * Puts a rescheduled booking, as the server sends it ("bookingTime" is "start-end" or only the
	 * start), into the calendar and keeps the new event id under its booking id.
	 */
	public static void createCalenderEventDuringRescheduling(Transaction transaction, Context context) {
		String start = null;
		String end = null;
		String time = transaction.getTimeSlot();
		if (time != null && !time.trim().isEmpty()) {
			String[] parts = time.split("-");
			start = parts[0];
			end = parts.length > 1 ? parts[1] : null;
		}
		String title = transaction.getPrT() == Constants.PHP ? "Health check" : "Appointment with " + transaction.getDoctorName();
		String description = describe(transaction.getbId(), transaction.getRelativeName());
		insertEvent(context, transaction.getbId(), title, description, transaction.getHospitalName(),
				transaction.getBookingDate(), start, end);
	}

	/**
	 * Deletes the calendar event kept under the booking id, if any, and forgets it.
	 */
	public static void deleteCalenderEvent(String bookingId, Context context) {
		if (bookingId == null) {
			return;
		}
		MaxSharedPreferences sp = MaxSharedPreferences.getInstance(context);
		long eventId = Long.parseLong(sp.getString(bookingId, "0"));
		if (eventId <= 0) {
			return;
		}
		Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
		int rows = context.getContentResolver().delete(eventUri, null, null);
		MaxLog.d("calendar event " + eventId + " of booking " + bookingId + " deleted: " + rows);
		sp.saveString(bookingId, "0");
	}

	private static String describe(String bookingId, String patientName) {
		return "Booking id " + bookingId + (patientName == null || patientName.isEmpty() ? "" : " for " + patientName);
	}

	/**
	 * Inserts one event into the device's first visible calendar and saves its id under the
	 * booking id. The times are "hh:mm a" on the booking day; a missing end makes the event end at
	 * its start. Without a readable start time no event is made.
	 */
	private static void insertEvent(Context context, String bookingId, String title, String description,
			String location, Date day, String start, String end) {
		Calendar startTime = day == null ? null : atTime(day, start);
		if (bookingId == null || startTime == null) {
			MaxLog.e("no date and time for the calendar event of booking " + bookingId);
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		long calendarId = getCalendarId(resolver);
		if (calendarId < 0) {
			MaxLog.e("no calendar for booking " + bookingId);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		Calendar endTime = atTime(day, end);
		if (endTime == null || endTime.before(startTime)) {
			endTime = startTime;
		}
		values.put(CalendarContract.Events.DTSTART, startTime.getTimeInMillis());
		values.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
		if (eventUri == null) {
			MaxLog.e("calendar event of booking " + bookingId + " not created");
			return;
		}
		long eventId = ContentUris.parseId(eventUri);
		MaxSharedPreferences.getInstance(context).saveString(bookingId, String.valueOf(eventId));
		MaxLog.d("calendar event " + eventId + " created for booking " + bookingId);
	}

	/**
	 * The id of the first visible calendar, or -1 when there is none.
	 */
	private static long getCalendarId(ContentResolver resolver) {
		Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID },
				CalendarContract.Calendars.VISIBLE + " = ?", new String[] { "1" },
				CalendarContract.Calendars._ID + " ASC");
		if (cursor == null) {
			return -1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The booking day at the given "hh:mm a" time in the device's time zone, or null when the time
	 * is missing or not in that form.
	 */
	private static Calendar atTime(Date day, String time) {
		if (time == null || time.trim().isEmpty()) {
			return null;
		}
		Date parsed;
		try {
			parsed = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).parse(time.trim().toUpperCase(Locale.ENGLISH));
		} catch (ParseException e) {
			return null;
		}
		Calendar clock = Calendar.getInstance();
		clock.setTime(parsed);
		Calendar result = Calendar.getInstance();
		result.setTime(day);
		result.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
		result.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}
}
