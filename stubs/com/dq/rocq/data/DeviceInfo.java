/*
 * Stand-in for the Rocq analytics SDK's DeviceInfo (the SDK's missing class): the id of this
 * installation, made once on the device (a random UUID) and kept in the SDK's SharedPreferences.
 * It extends IdentityStore because RocqGcmIntentService keeps it in an IdentityStore field.
 */
package com.dq.rocq.data;

import android.content.Context;

import java.util.UUID;

public class DeviceInfo extends IdentityStore {

    public DeviceInfo(Context context) {
        super(context, "device_id");
        if (getId() == null) {
            store(UUID.randomUUID().toString());
        }
    }
}
