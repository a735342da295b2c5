/*
 * Returns the position last cached by the GPS or the network provider without asking for a new
 * fix, so the result may be old or null.
 */
package com.valtetor.cloud.game.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known positions from the device's providers (callers hold the location permission).
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    public static Location getLastGps(Context context) {
        return last(context, LocationManager.GPS_PROVIDER);
    }

    public static Location getLastNetwork(Context context) {
        return last(context, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The permission lint warning is silenced; a missing permission or unknown provider throws,
     * and both are caught and returned as null, as is a missing location service.
     */
    @SuppressLint("MissingPermission")
    private static Location last(Context context, String provider) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return lm == null ? null : lm.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
