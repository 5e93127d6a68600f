package com.meldelix.basic.interfaces;

import android.location.Location;

/**
 * Receives each location that LocationService gets.
 */
public interface BasicSDKLocationListener {
    void onLocationChanged(Location location);
}
