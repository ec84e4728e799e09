package com.dq.rocq;

import android.content.Context;

/**
 * Utilities for accessing configuration data from the application's resources
 */
public class RocqConfig {

    /**
     * Gets a string resource
     * 
     * @param context
     * @param name
     *            the resource name
     * @return the resource value, or null if there is no such resource
     */
    private static String getStringResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id > 0) {
            return context.getResources().getString(id);
        } else {
            return null;
        }
    }

    /**
     * Gets a integer resource
     * 
     * @param context
     * @param name
     *            the resource name
     * @return the resource value, or null if there is no such resource
     */
    private static Integer getIntegerResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        if (id > 0) {
            return context.getResources().getInteger(id);
        } else {
            return null;
        }
    }

    /**
     * Gets a string resource parsed as a boolean
     * 
     * @param context
     * @param name
     *            the resource name
     * @return the resource value, or null if there is no such resource
     */
    private static Boolean getBooleanResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id > 0) {
            return Boolean.parseBoolean(context.getResources().getString(id));
        } else {
            return null;
        }
    }

    /**
     * Gets the configured GCM sender id from the application's resources
     * @return the GCM sender id
     */
    public static String getGcmsender(Context context) {
        return getStringResource(context, "rq_gcmSenderId");
    }

    /**
     * Gets the configured secret key from the application's resources
     * 
     * @return the secret key
     */
    public static String getSecret(Context context) {
        return getStringResource(context, "rq_appsecret");
    }

    /**
     * Gets the configured options from the application's resources
     * 
     * @return the {@link RocqOptions}
     */
    public static RocqOptions getOptions(Context context) {
        RocqOptions options = new RocqOptions();
        Boolean debug = getBooleanResource(context, "rq_debugMode");
        if (debug != null) {
            options.setDebug(debug);
        }
        Integer sendAt = getIntegerResource(context, "rq_sendAt");
        if (sendAt != null) {
            options.setFlushAt(sendAt);
        }
        Integer sendAfter = getIntegerResource(context, "rq_sendAfter");
        if (sendAfter != null) {
            options.setFlushAfter(sendAfter);
        }
        Integer maxQueueSize = getIntegerResource(context, "rq_maxQueueSize");
        if (maxQueueSize != null) {
            options.setMaxQueueSize(maxQueueSize);
        }
        Integer maxSessionTime = getIntegerResource(context, "rq_sessionTimeout");
        if (maxSessionTime != null)
            options.setMaxSessionTimeOut(Long.valueOf(maxSessionTime));
        return options;
    }
}
