/*
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (not served, and Play services are not
 * on this host). register() hands out a registration id made on the device (a random UUID), kept in
 * SharedPreferences per set of sender ids so that the same senders get the same id again;
 * getMessageType() reads a received intent as GCM does.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String PREFS = "gcm_registration";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @return the registration id of this app for the given senders; the first call for a set of
	 *         senders makes a new one
	 */
	public synchronized String register(String... senderIds) {
		String key = TextUtils.join(",", senderIds);
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String registrationId = prefs.getString(key, null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			prefs.edit().putString(key, registrationId).apply();
		}
		return registrationId;
	}

	/**
	 * @return null if the intent is not a received message, otherwise its message_type extra, or
	 *         MESSAGE_TYPE_MESSAGE when that extra is absent
	 */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
