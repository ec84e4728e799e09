/*
 * Holds permission name strings, one for cloud-to-device messaging and one for maps.
 */
package com.garrirel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garrirel.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.ecs.google.maps.v2.actionbarsherlock.permission.MAPS_RECEIVE";
    }
}
