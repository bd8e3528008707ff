package app.powertest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.graphics.LoadSurfaceView;

import com.google.gson.JsonObject;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BatteryLoadTestTest implements BatteryLoadTest.TestHost {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final FrameLayout overlayParent = new FrameLayout(activity);
    private Boolean reported;

    @Test
    public void passesOnASmallDropAndFailsOnALargeOne() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        activity.setContentView(overlayParent);
        JsonObject options = new JsonObject();
        options.addProperty("TestTime", 1);
        options.addProperty("DisChargeLevel", 5);
        BatteryLoadTest test = new BatteryLoadTest(this, new Configuration.Test("Load", options));

        assertEquals(eResult.Passed, run(test, 80, 77));
        assertEquals("3", test.getResult().getExtra("RealDisChargeLevel").value);
        assertEquals(eResult.Failed, run(test, 80, 70));
        assertEquals(Boolean.FALSE, reported);
    }

    private eResult run(BatteryLoadTest test, int startLevel, int endLevel) throws Exception {
        battery(startLevel);
        assertTrue(test.isAvailable());
        assertTrue(overlayParent.getChildAt(0) instanceof LoadSurfaceView);
        battery(endLevel);
        Thread.sleep(test.getEndTime() - System.currentTimeMillis() + 300);
        ShadowLooper.idleMainLooper();
        assertFalse(test.isStarted());
        assertEquals(0, overlayParent.getChildCount());
        return test.getResultValue();
    }

    private void battery(int level) {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Override public Context getContext() { return activity; }
    @Override public FragmentActivity getActivity() { return activity; }
    @Override public View getOverlayParent() { return overlayParent; }
    @Override public void setPassEnabled(boolean enabled) { }
    @Override public void setTestResult(boolean success) { reported = success; }
}
