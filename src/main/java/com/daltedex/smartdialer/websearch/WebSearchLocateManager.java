/*
 * Keeps the newest location seen. It comes either from a single update that locate requests or
 * from the providers' last known fixes, which getLocation compares each time it runs. Both paths
 * check the permission first, and all public getters go through getLocation.
 */
package com.daltedex.smartdialer.websearch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPApplication;

/** Where the device is, from the system's location service; nothing without the location permission. */
public class WebSearchLocateManager {
    private static final String TAG = "WebSearchLocateManager";
    /**
     * Order matters: locate uses the first enabled provider, so the network provider is tried
     * before GPS.
     */
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
    private static final WebSearchLocateManager sInst = new WebSearchLocateManager();
    /**
     * Volatile because the listener writes it on the main looper while the getters may run on
     * other threads.
     */
    private volatile Location mLocation;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            TLog.i(TAG, "located: " + location);
            mLocation = location;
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

    public static WebSearchLocateManager getInst() {
        return sInst;
    }

    public boolean isLocated() {
        return getLocation() != null;
    }

    /**
     * Each getter fetches the location separately, so latitude and longitude read in two calls can
     * come from different fixes if one arrives in between.
     */
    public double getLatitude() {
        Location location = getLocation();
        // Returns 0 when there is no location, so callers need isLocated to tell that apart from a
        // real zero coordinate.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLongitude();
    }

    /** Asks the system for a fresh location; the last known one serves meanwhile. */
    public void locate() {
        if (!hasPermission()) {
            return;
        }
        LocationManager manager = locationManager();
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider)) {
                // Returns after the first enabled provider; with none enabled, nothing is
                // requested and the kept location stays.
                manager.requestSingleUpdate(provider, mListener, Looper.getMainLooper());
                return;
            }
        }
    }

    private Location getLocation() {
        if (!hasPermission()) {
            return null;
        }
        for (String provider : PROVIDERS) {
            Location last = locationManager().getLastKnownLocation(provider);
            // Keeps a last known fix only when it is newer: with a kept fix at time 1000, a
            // network fix at 900 is skipped and a GPS fix at 1200 replaces it.
            if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) {
                mLocation = last;
            }
        }
        return mLocation;
    }

    private static LocationManager locationManager() {
        return (LocationManager) TPApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static boolean hasPermission() {
        Context context = TPApplication.getAppContext();
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
