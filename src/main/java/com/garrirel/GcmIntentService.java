/*
 * Handles cloud messages on a worker thread. Only messages of the MESSAGE type with non-empty
 * extras are processed. RocqGcmIntentService gets the first chance at each one. If it does not
 * claim the message, the JSON in the NOTIFICATION_BAR extra is parsed. "reschedule" messages
 * re-create calendar events and "cancelled" messages delete them. A tappable notification then
 * opens DrawerActivity. The wakeful intent is completed on every path.
 */
package com.garrirel;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dq.rocq.push.RocqGcmIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garrirel.Services.HistoryServices;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.model.Transaction;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	/**
	 * A fixed ID means each new notification replaces the one before it.
	 */
	public static final int NOTIFICATION_ID = 1;

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Context appContext = getApplicationContext();

				RocqGcmIntentService rocqGcmService = new RocqGcmIntentService();
				// Our own notification is built only when handleRocqMessage returns false.
				if (!rocqGcmService.handleRocqMessage(intent, appContext)) {

					String msg = intent.getExtras().getString("NOTIFICATION_BAR");
					sendNotification(msg, appContext);
					MaxLog.d("msg: " + msg);

				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	// Put the message into a notification
	private void sendNotification(final String msg, Context context) {

		try {
			context.getString(R.string.app_name);
			MaxLog.d("*******--------" + msg);
			// The payload needs string keys "title", "msg" and "type". A missing key throws
			// JSONException, which is logged, and then no notification is shown.
			JSONObject jsonObject = new JSONObject(msg);
			String title1 = jsonObject.getString("title");
			String msgs = jsonObject.getString("msg");
			final String type = jsonObject.getString("type");
			// For each transaction returned for the IDs in "reschedulelist", the old calendar
			// event is deleted before the rescheduled one is created.
			if (type.equalsIgnoreCase("reschedule")) {
				JSONArray arr = jsonObject.getJSONArray("reschedulelist");

				if (arr != null) {
					HistoryServices service = new HistoryServices();
					final List<Transaction> tansactions = service.getAllTransactionsByIdInList(arr);
					if (tansactions != null && tansactions.size() > 0) {
						for (int i = 0; i < tansactions.size(); i++) {
							final Transaction transaction = tansactions.get(i);
							Util.deleteCalenderEvent(transaction.getbId(),context);
							Util.createCalenderEventDuringRescheduling(transaction,context);

						}
					}

				}
			}

			if (type.equalsIgnoreCase("cancelled")) {
				final String bookingIds = jsonObject.getString("bookingids");
				// "bookingids" is split on commas only. For "12,15" the events 12 and 15 are
				// deleted, but "12, 15" would pass " 15" with its leading space.
				final String[] splitIds = bookingIds.split(",");
				for (int i = 0; i < splitIds.length; i++) {
					Util.deleteCalenderEvent(splitIds[i],context);

				}
			}

			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			PendingIntent contentIntent;
			Intent notificationsIntent = new Intent(this,
					DrawerActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras.
			contentIntent = PendingIntent.getActivity(context, 0,
					notificationsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(title1)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msgs))
					.setAutoCancel(true).setContentText(msgs);
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} catch (JSONException e) {
			MaxLog.e("notification not proper" + e.getMessage());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
