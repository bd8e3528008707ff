/*
 * Adapts the GnssStatus callback to GpsStatusHelper. Start, stop and first-fix callbacks become
 * the matching legacy GPS_EVENT ids, and a status update listing at least one satellite becomes
 * onGpsActive. Registration happens in the constructor and lasts until release.
 */
package gps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * GNSS status (API 24 and up), reported as the legacy GPS event ids.
 */
@TargetApi(Build.VERSION_CODES.N)
public class GnssStatusHelper extends GnssStatus.Callback implements GpsStatusHelper {

    private final Callback callback;
    private final LocationManager locationManager;

    @SuppressLint("MissingPermission")
    public GnssStatusHelper(Callback callback, LocationManager locationManager) {
        this.callback = callback;
        this.locationManager = locationManager;
        // The handler on the main looper delivers every callback on the main thread.
        locationManager.registerGnssStatusCallback(this, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onStarted() {
        callback.onGpsEvent(GpsStatus.GPS_EVENT_STARTED);
    }

    @Override
    public void onStopped() {
        callback.onGpsEvent(GpsStatus.GPS_EVENT_STOPPED);
    }

    @Override
    public void onFirstFix(int ttffMillis) {
        // The time to first fix is dropped, and only the event id is passed on.
        callback.onGpsEvent(GpsStatus.GPS_EVENT_FIRST_FIX);
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        // Updates with no satellites are ignored, so activity needs at least one satellite listed.
        if (status.getSatelliteCount() > 0) callback.onGpsActive();
    }

    @Override
    public void release() {
        // After this call the Callback gets no more events from this helper.
        locationManager.unregisterGnssStatusCallback(this);
    }
}
