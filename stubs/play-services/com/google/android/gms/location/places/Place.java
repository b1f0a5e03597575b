/*
 * Stand-in for Google Play services (its host app is absent here): a place the user picked.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getAddress();
}
