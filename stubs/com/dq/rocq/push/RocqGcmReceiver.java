/*
 * Stand-in for the Rocq push SDK's RocqGcmReceiver (the SDK's missing class), reduced to the one
 * member RocqGcmIntentService calls: releasing the wake lock that a WakefulBroadcastReceiver took
 * for a cloud message.
 */
package com.dq.rocq.push;

import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public final class RocqGcmReceiver {

    private RocqGcmReceiver() {
    }

    /**
     * @return true if the intent held a wake lock that is now released
     */
    public static boolean completeWakefulIntent(Intent intent) {
        return WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
