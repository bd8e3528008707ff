package app.diagnostics.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.LinearLayout;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioPageTest {

    @Test
    public void loudspeakerTestOnTheAudioPageIsAnsweredThenAskedAgainByAHeldKey() {
        App app = App.Companion.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.VIBRATE);
        JsonObject simple = new JsonObject();
        simple.addProperty("Simple", true);
        app.getConfiguration().init(Collections.singletonList(new Configuration.Page("Audio", Collections.singletonList(
                new Configuration.Group("Speakers", Arrays.asList(new Configuration.Test("LoudSpeaker", simple),
                        new Configuration.Test("Headphones", simple)))))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("START_PAGE", 0)).setup().get();
        ShadowLooper.idleMainLooper();
        BaseTestFragment page = activity.getCurrentFragment();
        assertTrue(page instanceof AudioTestFragment);
        page.getView().findViewById(R.id.btn_got_it).performClick();

        ((LinearLayout) page.getView().findViewById(R.id.controls)).getChildAt(0).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.img_pass).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(eResult.Passed, app.getResults().get("LoudSpeaker", eResult.Unknown));

        // a held volume key goes to the selected item, which asks again
        long t = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        activity.dispatchKeyEvent(new KeyEvent(t, t + 1500, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.img_error).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(eResult.Failed, app.getResults().get("LoudSpeaker", eResult.Unknown));
    }
}
