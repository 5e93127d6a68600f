/*
 * Requests location updates from one provider and forwards each fix to a BasicSDKLocationListener.
 * start stores the manager and a wrapper listener in fields, and stop uses that same wrapper
 * object to unregister. The provider is chosen once, when start is called. If registration fails,
 * the wrapper is dropped, so a later stop does nothing.
 */
package com.meldelix.basic.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.meldelix.basic.core.BasicSDKLog;
import com.meldelix.basic.interfaces.BasicSDKLocationListener;

/**
 * Location updates from GPS, or the network provider when GPS is off, passed to a BasicSDKLocationListener.
 */
public class LocationService {

    /**
     * Kept by start so that stop reaches the same manager.
     */
    private LocationManager locationManager;
    /**
     * Non-null only while updates are registered. stop and a failed start set it back to null.
     */
    private LocationListener locationListener;

    /**
     * @param interval  minimum time between updates, ms
     * @param maxWaitMs longest time updates may be held back and batched (API 31+), ms
     */
    @SuppressLint("MissingPermission")
    public void start(Activity activity, final BasicSDKLocationListener listener, long interval, long maxWaitMs) {
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Checked once: if GPS is switched on or off after start, the provider is not changed.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Only onLocationChanged does any work. The other callbacks are left empty so the
        // interface is fully implemented on platforms where they are abstract.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // LocationRequest.Builder and the executor overload are available from API 31.
            // setMaxUpdateDelayMillis lets the system batch fixes for up to maxWaitMs. The main
            // executor delivers callbacks on the UI thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                LocationRequest request = new LocationRequest.Builder(interval)
                        .setMaxUpdateDelayMillis(maxWaitMs)
                        .build();
                locationManager.requestLocationUpdates(provider, request, activity.getMainExecutor(), locationListener);
            } else {
                // A minimum distance of 0 means updates depend only on time. The main looper
                // delivers them on the UI thread.
                locationManager.requestLocationUpdates(provider, interval, 0, locationListener, Looper.getMainLooper());
            }
        } catch (Exception e) {
            // SecurityException when the location permission isn't granted.
            BasicSDKLog.e("start location error: " + Log.getStackTraceString(e));
            // Cleared so that stop skips removeUpdates for a listener that was never registered.
            locationListener = null;
        }
    }

    public void stop() {
        // Both fields are checked, so stop is harmless before start or after a failed start.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
    }
}
