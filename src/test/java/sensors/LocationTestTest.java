/*
 * Exercises GeolocationTest and GpsTest against the shadowed LocationManager. Geolocation passes
 * as soon as the GPS provider is switched on, while GPS waits for a location from that provider.
 * GpsTest refuses to start without fine location permission and reports Missing when no GPS
 * feature is declared.
 */
package sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void geolocationPassesWithGpsOnAndGpsWithAFix() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // GPS starts off, so both tests begin Unknown and the switch to on can be observed.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        GeolocationTest geolocation = new GeolocationTest(app);
        GpsTest gps = new GpsTest(app);
        geolocation.syncView();
        gps.syncView();
        assertEquals(eResult.Unknown, geolocation.getResultValue());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Provider changes are delivered through the main looper, so it is idled before each
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eResult.Passed, geolocation.getResultValue());
        // Turning the provider on is not enough for GpsTest; it waits for a location.
        assertEquals(eResult.Unknown, gps.getResultValue());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        // simulateLocation hands this GPS-provider location to the registered listeners, which
        // passes GpsTest after the looper runs.
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(eResult.Passed, gps.getResultValue());
    }

    @Test
    public void coarseLocationAloneDoesNotStartTheGpsTest() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With only coarse permission, syncView returns false and shows the missing-permission
        // toast, so GpsTest needs ACCESS_FINE_LOCATION.
        assertFalse(new GpsTest(app).syncView());
        assertEquals(app.getString(R.string.msg_gps_permission_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noGpsGivesMissing() {
        // Robolectric resets state between tests, so no GPS feature is declared here.
        GpsTest gps = new GpsTest(app);
        gps.syncView();
        assertEquals(eResult.Missing, gps.getResultValue());
    }
}
