package app.diagnostics.fragments;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {
    private TmpHost host;

    private View show() {
        JsonObject options = new JsonObject();
        options.addProperty("TestTime", 1);
        App.Companion.getInstance().getConfiguration().init(Collections.singletonList(
                new Configuration.Page("Battery", Collections.singletonList(new Configuration.Group("BatteryLoad",
                        Collections.singletonList(new Configuration.Test("Load", options)))))));
        host = Robolectric.buildActivity(TmpHost.class).setup().get();
        BatteryFragment page = BatteryFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(4242, page).commitNow();
        page.setActive(true);
        page.getView().findViewById(R.id.btn_got_it).performClick();
        ShadowLooper.idleMainLooper();
        return page.getView();
    }

    private static void battery(int level, int plugged) {
        App.Companion.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheStateThenRunsTheLoadTest() throws Exception {
        battery(80, 0);
        View v = show();
        assertEquals("80%", ((TextView) v.findViewById(R.id.lbl_battery_level)).getText().toString());
        v.findViewById(R.id.btn_start).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.cnt_running).getVisibility());
        battery(78, 0);
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();

        assertEquals(eResult.Passed, App.Companion.getInstance().getResults().get("Load", eResult.Unknown));
        assertEquals(View.VISIBLE, v.findViewById(R.id.lbl_result).getVisibility());
        assertEquals(1, host.finished);
    }

    @Test
    public void theStateComesFromTheStickyBroadcast() {
        battery(90, BatteryManager.BATTERY_PLUGGED_USB);
        View v = show();
        assertEquals(App.Companion.getInstance().getString(R.string.lbl_charging_on),
                ((TextView) v.findViewById(R.id.lbl_battery_charge)).getText().toString());
        assertFalse(v.findViewById(R.id.btn_start).isEnabled());
        assertEquals(View.VISIBLE, v.findViewById(R.id.lbl_disconnect_charger).getVisibility());
        battery(20, 0);
        // unplugged, but at or below the configured start level
        assertEquals(View.GONE, v.findViewById(R.id.lbl_disconnect_charger).getVisibility());
        assertFalse(v.findViewById(R.id.btn_start).isEnabled());
        battery(31, 0);
        assertTrue(v.findViewById(R.id.btn_start).isEnabled());
    }
}
