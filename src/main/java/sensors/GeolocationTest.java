/*
 * Geolocation hardware test that reuses the GPS listening set up by LocationTest and marks itself
 * passed without user input. It passes when a GPS event or GPS activity is reported, when GPS is
 * already enabled at start, or when the GPS provider is enabled later. Each result carries the
 * same automatic validation payload.
 */
package sensors;

import android.content.Context;
import android.location.LocationManager;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

public class GeolocationTest extends LocationTest {
    public GeolocationTest(Context context) {
        super("Sensors", "Location", "Geolocation", context, R.drawable.ic_geolocation, context.getString(R.string.test_geolocation));
    }

    @Override
    public void onGpsEvent(int id) {
        // Auto validate as passed.
        Result result = new Result(eResult.Passed);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
    }

    @Override
    public void onGpsActive() {
        // Auto validate as passed.
        Result result = new Result(eResult.Passed);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
    }

    @Override
    public boolean start() {
        // When the parent start fails, it has already marked GPS missing or shown the permission
        // toast, so no result is set here.
        if (!super.start()) return false;

        Result result = new Result(eResult.Unknown);
        // With GPS off, the result stays Unknown until the provider is enabled or a GPS callback
        // arrives.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            result.value = eResult.Passed;
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
        return true;
    }

    /**
     * Overridden to automatically validate this test item as passed when GPS gets enabled.
     */
    @Override
    public void onProviderEnabled(String provider) {
        // Other providers, such as network, are ignored, so only GPS being enabled changes the
        // result.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            Result result = new Result(eResult.Passed);
            result.putPayload("Validation", "Auto", 0, null);
            setResult(result);
        }
    }
}
