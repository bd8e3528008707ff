/*
 * Listener form of the same watcher for older APIs. It registers in the constructor and forwards
 * events to the Callback until release removes it.
 */
package gps;

import android.annotation.SuppressLint;
import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * GPS status before API 24.
 */
public class LegacyGpsStatusHelper implements GpsStatusHelper, GpsStatus.Listener {

    private final Callback callback;
    private final LocationManager locationManager;

    @SuppressLint("MissingPermission")
    public LegacyGpsStatusHelper(Callback callback, LocationManager locationManager) {
        this.callback = callback;
        this.locationManager = locationManager;
        locationManager.addGpsStatusListener(this);
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Every satellite-status event counts as activity, whatever it lists; any other event id
        // is passed on unchanged.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            callback.onGpsActive();
        } else {
            callback.onGpsEvent(event);
        }
    }

    @Override
    public void release() {
        locationManager.removeGpsStatusListener(this);
    }
}
