/*
 * Stand-in for Google Play services (its host app is absent here): the map-ready callback.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
