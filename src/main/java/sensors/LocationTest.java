package sensors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import gps.GnssStatusHelper;
import gps.GpsStatusHelper;
import gps.LegacyGpsStatusHelper;

import test.items.HardwareTestItem;

public abstract class LocationTest extends HardwareTestItem implements LocationListener, GpsStatusHelper.Callback {
    private GpsStatusHelper listenerHelper;

    /**
     * Runs after the HardwareTestItem constructor, so getContext() is available here. stop() and
     * isSupported() allow the result to be null.
     */
    protected final LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

    public LocationTest(String area, String group, String key, Context context, int iconRes, String title) {
        super(area, group, key, context, iconRes, title);
    }

    /**
     * Returns whether Location permission is granted.
     */
    private boolean checkLocationPermission() {
        // The GPS provider needs fine permission, which comes with coarse. The toast appears and
        // false is returned when either is denied.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Show permission toast.
            Toast.makeText(getContext(), R.string.msg_gps_permission_missing, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Returns whether GPS is available in this device.
     * <p>
     * Otherwise the item is marked as missing.
     */
    public boolean checkGpsAvailable() {
        if (hasFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            return true;
        }

        // Besides returning false, this records a Missing result, even when called from
        // isSupported().
        Result result = new Result(eResult.Missing);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
        return false;
    }

    @Override
    protected boolean requiresSetup() {
        return true;
    }

    //region HardwareTestItem callbacks
    @Override
    public void stop() {
        // With a null manager nothing is removed or released. Clearing listenerHelper keeps a
        // repeated stop() from releasing it twice.
        if (locationManager != null) {
            // Stop listening
            locationManager.removeUpdates(this);

            // Cleanup listener helper.
            if (listenerHelper != null) {
                listenerHelper.release();
                listenerHelper = null;
            }
        }
    }

    @Override
    public boolean start() {
        // The base start() result is ignored. It always runs before the GPS and permission checks.
        super.start();

        // Make sure we have GPS available
        if (!checkGpsAvailable()) {
            return false;
        }

        // Make sure we have required permissions
        if (!checkLocationPermission()) {
            return false;
        }

        // Start listening for location updates
        // with a minimum interval of 30 seconds and a minimum displacement of 10
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 10, this);

        // Listen to GPS status events
        listenerHelper = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? new GnssStatusHelper(this, locationManager) : new LegacyGpsStatusHelper(this, locationManager);

        return true;
    }

    @Override
    public boolean isSupported() {
        // Make sure we have GPS available
        if (!checkGpsAvailable()) {
            return false;
        }

        // By default, we mark the result unknown
        Result result = new Result(eResult.Unknown);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
        // Unknown is recorded before the null check, so it stays even when this returns false.
        return (locationManager != null);
    }
    //endregion

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            showMessage(R.string.msg_gps_disabled);
        }
    }

    //region LocationListener
    @Override
    public void onLocationChanged(Location location) {
        // GPS shall be present and ready if this gets called.
        Result result = new Result(eResult.Passed);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
        setInfo(String.format("%.5f, %.5f", location.getLatitude(), location.getLongitude()));
    }

    /**
     * Does nothing!
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    //endregion
}
