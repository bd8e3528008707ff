package app.diagnostics.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.Collections;

/** The Cameras and Battery pages as the pager shows them. */
@RunWith(RobolectricTestRunner.class)
public class CameraBatteryPagerTest {
    private MainActivity main;

    private View showOnlyPage(String page, String group, String test, JsonObject options, Class<?> type) {
        App.Companion.getInstance().getConfiguration().init(Collections.singletonList(new Configuration.Page(page,
                Collections.singletonList(new Configuration.Group(group,
                        Collections.singletonList(new Configuration.Test(test, options)))))));
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("START_PAGE", 0)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(type.isInstance(main.getCurrentFragment()));
        return main.getCurrentFragment().getView();
    }

    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void answerFlash(boolean seen) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(seen ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCamerasPageTakesEachCameraThroughPassFailOrRetake() {
        shadowOf(App.Companion.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        View v = showOnlyPage("Cameras", "Cameras", "Camera", null, CameraFragment.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v.findViewById(R.id.preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        View controls = v.findViewById(R.id.cnt_controls);

        // back camera: picture, pass, flash seen
        v.findViewById(R.id.btn_shutter).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        v.findViewById(R.id.bnt_pass).performClick();
        answerFlash(true);
        // front camera: picture, retake, picture, fail, flash not seen
        v.findViewById(R.id.btn_shutter).performClick();
        v.findViewById(R.id.bnt_retake).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        v.findViewById(R.id.btn_shutter).performClick();
        v.findViewById(R.id.bnt_fail).performClick();
        answerFlash(false);

        Results results = App.Companion.getInstance().getResults();
        assertEquals(eResult.Passed, results.get("BackCamera", eResult.Unknown));
        assertEquals(eResult.Passed, results.get("BackCameraFlash", eResult.Unknown));
        assertEquals(eResult.Failed, results.get("FrontCamera", eResult.Unknown));
        assertEquals(eResult.Failed, results.get("FrontCameraFlash", eResult.Unknown));
        assertTrue(new File(App.Companion.getInstance().getCacheDir(), "FrontCamera.jpg").exists());
    }

    @Test
    public void withoutACameraTheCamerasPageIsMissing() {
        showOnlyPage("Cameras", "Cameras", "Camera", null, CameraFragment.class);
        assertEquals(eResult.Missing, App.Companion.getInstance().getResults().get("Camera", eResult.Unknown));
    }

    private static void battery(int level, int plugged) {
        App.Companion.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        ShadowLooper.idleMainLooper();
    }

    private View showBattery() {
        JsonObject options = new JsonObject();
        options.addProperty("TestTime", 1);
        View v = showOnlyPage("Battery", "BatteryLoad", "Load", options, BatteryFragment.class);
        v.findViewById(R.id.btn_got_it).performClick();
        ShadowLooper.idleMainLooper();
        return v;
    }

    @Test
    public void theBatteryPageShowsTheStateAndRunsTheLoadTest() throws Exception {
        battery(80, 0);
        View v = showBattery();
        assertEquals("80%", ((TextView) v.findViewById(R.id.lbl_battery_level)).getText().toString());

        v.findViewById(R.id.btn_start).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.cnt_running).getVisibility());
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();

        assertEquals(eResult.Passed, App.Companion.getInstance().getResults().get("Load", eResult.Unknown));
        assertEquals(View.VISIBLE, v.findViewById(R.id.lbl_result).getVisibility());
        // a pass moves the pager on to Results
        assertEquals(1, main.getCurrentPage());
    }

    @Test
    public void withoutALoadTestTheBatteryPageStillShowsTheState() {
        View v = showOnlyPage("Battery", "BatteryInfo", "Info", null, BatteryFragment.class);
        v.findViewById(R.id.btn_got_it).performClick();
        battery(70, 0);
        assertEquals("70%", ((TextView) v.findViewById(R.id.lbl_battery_level)).getText().toString());
    }

    @Test
    public void theLoadTestStartsOnlyUnpluggedAndAboveTheStartLevel() {
        battery(90, BatteryManager.BATTERY_PLUGGED_USB);
        View v = showBattery();
        assertEquals(App.Companion.getInstance().getString(R.string.lbl_charging_on),
                ((TextView) v.findViewById(R.id.lbl_battery_charge)).getText().toString());
        assertFalse(v.findViewById(R.id.btn_start).isEnabled());
        assertEquals(View.VISIBLE, v.findViewById(R.id.lbl_disconnect_charger).getVisibility());
        battery(30, 0);
        // unplugged, but at the configured start level
        assertEquals(View.GONE, v.findViewById(R.id.lbl_disconnect_charger).getVisibility());
        assertFalse(v.findViewById(R.id.btn_start).isEnabled());
        battery(31, 0);
        assertTrue(v.findViewById(R.id.btn_start).isEnabled());
    }
}
