/*
 * Stand-in for the Google Maps SDK's Marker (not served): a marker placed on a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class Marker {
}
