/*
 * A one-shot location listener: every callback, whether a new fix, a status change, or a provider
 * being enabled or disabled, unregisters it from the LocationManager it was built with, so updates
 * stop after the first event it handles.
 */
package meltefen;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class LocationStopListener implements LocationListener {
    public final LocationManager locationManager;

    public LocationStopListener(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String str, int i, Bundle bundle) {
        this.locationManager.removeUpdates(this);
        // A status change is the only callback that also raises the shared
        // LocationStatusHolder.statusChanged flag.
        LocationStatusHolder.statusChanged = true;
    }

    @Override
    public void onProviderEnabled(String str) {
        this.locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String str) {
        this.locationManager.removeUpdates(this);
    }
}
