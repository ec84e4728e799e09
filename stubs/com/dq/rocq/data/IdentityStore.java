/*
 * Stand-in for the Rocq analytics SDK's IdentityStore (the SDK's missing class): keeps the id the
 * app gave for its user (RocqAnalytics.identity) in the SDK's SharedPreferences and reads it back.
 */
package com.dq.rocq.data;

import android.content.Context;
import android.content.SharedPreferences;

public class IdentityStore {

    private static final String PREFS = "rocq_identity";

    private final SharedPreferences prefs;
    private final String key;

    /**
     * Opens the store of the user's id; a non-null userId replaces the stored one. The app secret
     * names the app the id belongs to; an app has only one, so it does not change where the id is
     * kept.
     */
    public IdentityStore(Context context, String appSecret, String userId) {
        this(context, "user_id");
        if (userId != null) {
            store(userId);
        }
    }

    IdentityStore(Context context, String key) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.key = key;
    }

    final void store(String id) {
        prefs.edit().putString(key, id).apply();
    }

    /**
     * @return the stored id, or null if none has been stored
     */
    public String getId() {
        return prefs.getString(key, null);
    }
}
