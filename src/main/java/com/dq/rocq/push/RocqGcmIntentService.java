/*
 * Handles GCM intents, both registration results and push messages, which arrive through
 * onHandleIntent or through handleRocqMessage called with an intent and a context. Registration
 * intents store or clear the push registration id through RocqAnalytics. For a received message,
 * handleMessage copies the payload into static fields that the notification builders,
 * createLaunchIntent, addPayloadExtras and the async push response read later, so context and
 * lastIntent must be set before handleMessage runs. Type rq_ping only posts a "ck" response,
 * rq_disp shows a notification and then posts "cl", and a payload with only rq_message shows a
 * notification without a response.
 */
package com.dq.rocq.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.Logger;
import com.dq.rocq.data.DeviceInfo;
import com.dq.rocq.data.IdentityStore;
import com.dq.rocq.util.PermissionUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for handling messages from Rocq.
 */
public class RocqGcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;

    /**
     * Declared as IdentityStore but assigned a DeviceInfo in sendPushResponse, so DeviceInfo is a
     * subtype; both stores are rebuilt on every response request.
     */
    private static IdentityStore deviceInfo;

    private static IdentityStore identityStore;
    /**
     * messageType through param are overwritten by each handleMessage call and read later by other
     * methods, including the background tasks, so they always hold the most recent message's
     * values.
     */
    private static String messageType;
    private static String title;
    private static String message;
    private static String timestamp;
    private static String url;
    private static String ref;
    private static String src;

    /**
     * Set by onHandleIntent or handleRocqMessage before any handling; lastIntent is the intent the
     * async response later completes.
     */
    private static Intent lastIntent;
    private static Context context;
    private static String rqMessage;
    private static String soundUrl;

    private static String imageUrl;
    private static String param;

    public RocqGcmIntentService() {
        // IntentService uses this name for its worker thread.
        super("GcmIntentService");
    }

    /**
     * An empty or null URL opens the app's own launch activity, otherwise the URL is opened with
     * ACTION_VIEW; ref and src are added only when non-empty, cp is always "cq", and rq_param
     * entries are added last.
     */
    private Intent createLaunchIntent(String finalUrl) {
        Intent intent;
        final PackageManager packageManager = context.getPackageManager();
        if (TextUtils.isEmpty(finalUrl)) {
            intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
        }
        if (!TextUtils.isEmpty(ref))
            intent.putExtra("ref", ref);
        if (!TextUtils.isEmpty(src))
            intent.putExtra("src", src);
        intent.putExtra("cp", "cq");
        return addPayloadExtras(intent);
    }

    @SuppressLint("NewApi")
    private void showBigNotification(final Notification.Builder builder, final CharSequence text) {
        // Before Jelly Bean, expanded styles are not set, so the plain builder notification is
        // posted directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            postNotification(builder.getNotification());
            return;
        }
        // Without an image the big-text style is applied and posted synchronously; with one,
        // posting waits until the download finishes.
        if (imageUrl == null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(text));
            postNotification(builder.build());
            return;
        }

        // The image is fetched off the main thread; onPostExecute runs back on the main thread and
        // posts the notification there.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap(params);
            }

            protected void applyBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    // message is the static payload field, so the summary text comes from
                    // "message" even when the notification text came from rq_message.
                    if (message != null) {
                        builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(message)).setPriority(Notification.PRIORITY_HIGH);
                    } else {
                        builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap)).setPriority(Notification.PRIORITY_HIGH);
                    }
                } else {
                    // A failed download falls back to the big-text style, so a notification is
                    // still posted.
                    builder.setStyle(new Notification.BigTextStyle().bigText(text));
                }
                postNotification(builder.build());
            }

            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                applyBitmap(result);
            }

            protected Bitmap loadBitmap(Void... params) {
                return getBitmapFromURL(imageUrl);
            }
        }.execute();
    }

    private void postNotification(Notification notification) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel dismisses the notification when tapped; the fixed id 0 makes each new
        // notification replace the previous one.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, notification);
    }

    /**
     * Shows a notification using the old (pre-android 3) notification
     *
     * @param context
     * @param intent
     * @param icon
     * @param appName
     * @param message
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void showLegacyNotification(Context context, PendingIntent intent, int icon, CharSequence appName, CharSequence message) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        @SuppressWarnings("deprecation") final Notification notification = new Notification(icon, message, System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this
        // notification
        // Set the info for the views that show in the notification panel.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Uses the same id 0 below, so legacy notifications also replace each other.
        notification.setLatestEventInfo(context, appName, message, intent);

        // Send the notification.
        notificationManager.notify(0, notification);
    }

    /**
     * Sends a push response to the HTTP API.
     *
     * @param pub
     * @param context
     * @param type
     */
    private static void sendPushResponse(final String pub, final Context context, final String type) {
        // Posts a form with seven fields (cj type, d and o ids, ch the message timestamp, ci the
        // current time, cs ref, ct src); for an rq_ping with timestamp T this sends cj=ck and
        // ch=T.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return sendRequest(params);
            }

            protected String sendRequest(Void... params) {
                // Kept as the result when any exception is thrown before a status is read.
                String response = "Failed to send request. ";
                try {
                    // Do a post
                    final BasicHttpParams parameters = new BasicHttpParams();
                    // Ten-second connect timeout and thirty-second read timeout, both in
                    // milliseconds.
                    final int timeoutConnection = 10 * 1000;
                    HttpConnectionParams.setConnectionTimeout(parameters, timeoutConnection);
                    final int timeoutSocket = 30 * 1000;
                    HttpConnectionParams.setSoTimeout(parameters, timeoutSocket);
                    final HttpClient httpClient = new DefaultHttpClient(parameters);
                    // The endpoint can be overridden with the rocq.push_response_url system
                    // property.
                    final HttpPost httpPost = new HttpPost(System.getProperty("rocq.push_response_url", "http://push.analytics.example/response"));
                    httpPost.setHeader("X-LIB", "sparq-android");
                    httpPost.setHeader("X-LIB-VER", "0.0.1");
                    identityStore = new IdentityStore(context, "appSecret", null);
                    deviceInfo = new DeviceInfo(context);
                    final List<NameValuePair> paramsList = new ArrayList<NameValuePair>(5);
                    paramsList.add(new BasicNameValuePair("cj", type));
                    paramsList.add(new BasicNameValuePair("d", deviceInfo.getId()));
                    paramsList.add(new BasicNameValuePair("o", identityStore.getId()));
                    paramsList.add(new BasicNameValuePair("ch", pub));
                    paramsList.add(new BasicNameValuePair("ci", String.valueOf(System.currentTimeMillis())));
                    paramsList.add(new BasicNameValuePair("cs", RocqGcmIntentService.ref));
                    paramsList.add(new BasicNameValuePair("ct", RocqGcmIntentService.src));
                    httpPost.setEntity(new UrlEncodedFormEntity(paramsList));
                    final HttpResponse httpResponse = httpClient.execute(httpPost);
                    if (httpResponse == null) {
                        response = "Failed to make request to the server.";
                    } else {
                        final int statusCode = httpResponse.getStatusLine().getStatusCode();
                        // Only status 200 is reported as success; any other code is logged as a
                        // failed response.
                        if (statusCode != 200) {
                            response = "Received a failed response from the server.";
                        } else {
                            response = "Successfully sent push back to the server";
                        }
                    }
                } catch (Exception e) {
                    Logger.warn("Failed to send request. " + Log.getStackTraceString(e));
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                handleResult(result);
            }

            protected void handleResult(String response) {
                Logger.info(response);
                // Completes whichever intent lastIntent holds when the request finishes.
                RocqGcmReceiver.completeWakefulIntent(lastIntent);
            }
        }.execute(null, null, null);
    }

    /**
     * Posts a notification in the notification bar
     *
     * @param message
     */
    private void handleNotification(String message, String finalUrl) {
        Logger.info("Rocq GCM notification received: " + message);
        // If the package lookup fails, the empty name and the system default icon set here are
        // used.
        CharSequence appName = "";
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = createLaunchIntent(finalUrl);
        int icon = android.R.drawable.sym_def_app_icon;
        try {
            final ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = packageManager.getApplicationLabel(appInfo);
            icon = appInfo.icon;
        } catch (final PackageManager.NameNotFoundException e) {
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a new message updates the extras of any
        // matching pending intent instead of creating a second one.
        final PendingIntent launchIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Honeycomb is where the Notification.Builder path used below starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            showLegacyNotification(context, launchIntent, icon, appName, message);
        } else {
            showModernNotification(context, launchIntent, icon, appName, message);
        }

    }

    /**
     * Returns null on any failure, including a null or malformed URL or undecodable data; the
     * stream is closed by try-with-resources.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            try (InputStream in = url.openConnection().getInputStream()) {
                myBitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            System.out.println("Exception in getting bitmap" + e);
        }

        return myBitmap;
    }

    /**
     * True for messageType rq_ping or rq_disp in any case, or when messageType is empty and
     * rq_message is non-empty; for example "RQ_DISP" gives true, while messageType "other" gives
     * false even if rq_message is set. It writes the static messageType and rqMessage fields as a
     * side effect.
     */
    private static boolean isRocqMessage(final Intent intent) {
        final Bundle data = intent.getExtras();
        if (!data.isEmpty()) {
            messageType = data.getString("messageType");
            if (!TextUtils.isEmpty(messageType)) {
                if (messageType.equalsIgnoreCase("rq_ping")) {
                    return true;
                } else if (messageType.equalsIgnoreCase("rq_disp"))
                    return true;
            } else {
                rqMessage = data.getString("rq_message");
                if (!TextUtils.isEmpty(rqMessage))
                    return true;
            }
        }
        return false;
    }

    /**
     * Shows a notification using the modern notification API
     *
     * @param context
     * @param intent
     * @param icon
     * @param appName
     * @param message
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showModernNotification(Context context, PendingIntent intent, int icon, CharSequence appName, CharSequence message) {
        final Notification.Builder builder;
        builder = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(System.currentTimeMillis()).setContentTitle(appName).setContentText(message).setContentIntent(intent);
        // Always plays the default notification sound; vibration is added only when the app holds
        // the VIBRATE permission.
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        if (PermissionUtils.hasPermission(context, "android.permission.VIBRATE")) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        showBigNotification(builder, message);
    }

    /**
     * Handles receipt of GCM registration ID from the Google Play services
     *
     * @param registrationIntent
     */
    private void handleRegistration(final Intent registrationIntent) {
        final String registrationId = registrationIntent.getStringExtra("registration_id");
        final String error = registrationIntent.getStringExtra("error");
        // An error takes precedence over a registration id, and unregistration is handled only
        // when neither extra is present.
        if (error != null) {
            Logger.error("Error when registering for GCM: " + registrationIntent.getStringExtra("error"));
        } else if (registrationId != null) {
            Logger.info("Registering GCM ID: " + registrationId);
            RocqAnalytics.setPushtRegistrationId(registrationId, context);
        } else if (registrationIntent.getStringExtra("unregistered") != null) {
            Logger.info("Unregistering from GCM");
            RocqAnalytics.removePushtRegistrationId(context);
        }
    }

    /**
     * Handles a received GCM message: sends a push response and/or shows a notification depending on the message type.
     *
     * @param intent
     */
    private void handleMessage(Intent intent) {
        final Bundle data = intent.getExtras();
        Logger.debug("Received: " + data.toString());
        // The response branches complete the wakeful intent asynchronously in handleResult; the
        // rq_message and empty-payload branches complete it here.
        if (!data.isEmpty()) {
            messageType = data.getString("messageType");
            title = data.getString("title");
            message = data.getString("message");
            timestamp = data.getString("timestamp");
            url = data.getString("url");
            ref = data.getString("ref");
            src = data.getString("src");
            rqMessage = data.getString("rq_message");
            imageUrl = data.getString("rq_image");
            soundUrl = data.getString("rq_sound");
            param = data.getString("rq_param");
            if (!TextUtils.isEmpty(messageType)) {
                if (messageType.equalsIgnoreCase("rq_ping")) {
                    sendPushResponse(timestamp, context, "ck");
                } else if (messageType.equalsIgnoreCase("rq_disp")) {
                    // The notification is built before the response is sent, so createLaunchIntent
                    // reads ref, src and param from this message.
                    handleNotification(message, url);
                    sendPushResponse(timestamp, context, "cl");
                }
            } else if (!TextUtils.isEmpty(rqMessage)) {
                handleNotification(rqMessage, url);
                RocqGcmReceiver.completeWakefulIntent(intent);
            } else {
                RocqGcmReceiver.completeWakefulIntent(intent);
            }
        } else {
            RocqGcmReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Adds the entries of the JSON payload as string extras to the intent
     *
     * @param intent
     * @return the intent
     */
    private Intent addPayloadExtras(Intent intent) {
        // rq_param must be a JSON object; for {"screen":"offers","id":5} the extras become
        // screen="offers" and id="5", since getString converts non-string values to text.
        if (param != null && !param.trim().equalsIgnoreCase("")) {
            try {
                final JSONObject paramObj = new JSONObject(param);
                Iterator<String> keys = paramObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        intent.putExtra(key, paramObj.getString(key));
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * removes Rocq Gcm Messages from default Gcm Receiver
     *
     * @param intent
     * @param cont
     * @return true if contains Rocq Gcm Message
     */
    public boolean handleRocqMessage(final Intent intent, Context cont) {
        // Returns true for any Rocq message so the caller can skip it, but only RECEIVE actions
        // are handled here; context and lastIntent are replaced first because handleMessage
        // depends on them.
        if (isRocqMessage(intent)) {
            context = cont;
            lastIntent = intent;
            final String action = intent.getAction();
            if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                handleMessage(intent);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The application context is stored because the static field outlives this service
        // instance and is used by later async tasks.
        context = getApplicationContext();
        lastIntent = intent;
        final String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            handleRegistration(intent);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            handleMessage(intent);
        }
    }
}
