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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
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

import java.util.Collections;

/** The Cameras and Battery pages as the pager shows them. */
@RunWith(RobolectricTestRunner.class)
public class CameraBatteryPagerTest {

    private static View showOnlyPage(String page, String group, String test, JsonObject options, Class<?> type) {
        App.Companion.getInstance().getConfiguration().init(Collections.singletonList(new Configuration.Page(page,
                Collections.singletonList(new Configuration.Group(group,
                        Collections.singletonList(new Configuration.Test(test, options)))))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("START_PAGE", 0)).setup().get();
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void theCamerasPageTakesAPictureAndStoresTheVerdict() {
        shadowOf(App.Companion.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        View v = showOnlyPage("Cameras", "Cameras", "Camera", null, CameraFragment.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v.findViewById(R.id.preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);

        v.findViewById(R.id.btn_shutter).performClick();
        v.findViewById(R.id.bnt_pass).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(eResult.Passed, App.Companion.getInstance().getResults().get("BackCamera", eResult.Unknown));
        assertEquals(eResult.Passed, App.Companion.getInstance().getResults().get("BackCameraFlash", eResult.Unknown));
    }

    @Test
    public void theBatteryPageShowsTheStateAndRunsTheLoadTest() throws Exception {
        App.Companion.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        JsonObject options = new JsonObject();
        options.addProperty("TestTime", 1);
        View v = showOnlyPage("Battery", "BatteryLoad", "Load", options, BatteryFragment.class);
        v.findViewById(R.id.btn_got_it).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("80%", ((android.widget.TextView) v.findViewById(R.id.lbl_battery_level)).getText().toString());

        v.findViewById(R.id.btn_start).performClick();
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();

        assertEquals(eResult.Passed, App.Companion.getInstance().getResults().get("Load", eResult.Unknown));
    }
}
