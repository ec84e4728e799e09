/*
 * Hosts the Flutter engine, registers a high-importance notification channel with a bundled ringer
 * sound on Android 8.0 and later, and passes approved screen-capture and audio-capture results on
 * to HmssdkFlutterPlugin. The channel is created when the engine is configured, so it exists
 * before any notification targets it.
 */
package com.garrirel

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import live.hms.hmssdk_flutter.HmssdkFlutterPlugin

class MainActivity: FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Notification channels only exist from API 26, so older devices register nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android Oreo 8.0 and above.
            val soundUri = Uri.parse(
                "android.resource://"
                        + applicationContext.packageName + "/" + R.raw.ringer
            )

            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build()

            // Notifications must use the id "noti_push_ringer" to get this sound, and a channel's
            // sound cannot be changed once it is created.
            val channel =
                NotificationChannel(
                    "noti_push_ringer",
                    "notification_push_ringer",
                    NotificationManager.IMPORTANCE_HIGH
                )

            channel.setSound(soundUri, audioAttributes)

            val notificationManager = getSystemService(
                NotificationManager::class.java
            )

            // This runs on every engine configuration, and an existing channel with the same id is
            // kept rather than replaced.
            notificationManager.createNotificationChannel(channel)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is forwarded only when it is RESULT_OK. The plugin instance is a nullable
        // static, so the result is dropped when it is null.
        if (requestCode == 192 && resultCode == Activity.RESULT_OK) {
            HmssdkFlutterPlugin.hmssdkFlutterPlugin?.requestScreenShare(data)
        }

        if (requestCode == 182 && resultCode == Activity.RESULT_OK) {
            HmssdkFlutterPlugin.hmssdkFlutterPlugin?.requestAudioShare(data)
        }
    }
}
