package app.diagnostics.fragments;

import static com.obdadex.nsystest.model.eResult.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.MainActivity;
import com.obdadex.nsystest.ui.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import api.AuthCodeProvider;
import standin.Host;
import standin.StandInServer;

/** The MultiTouch, TouchScreen, LCD and LCD brightness pages as the pager shows them, and met again from Results. */
@RunWith(RobolectricTestRunner.class)
public class TouchLcdPagesTest {
    private MainActivity main;

    /** Opens the pager on the first of the given pages, each "Page/Group/Test,Test...". */
    private View open(String... pages) {
        List<Configuration.Page> list = new ArrayList<>();
        for (String p : pages) {
            String[] s = p.split("/");
            List<Configuration.Test> tests = new ArrayList<>();
            for (String t : s[2].split(",")) tests.add(new Configuration.Test(t, null));
            list.add(new Configuration.Page(s[0], Collections.singletonList(new Configuration.Group(s[1], tests))));
        }
        App.getInstance().getConfiguration().init(list);
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("START_PAGE", 0)).setup().get();
        idleMainLooper();
        return gotIt();
    }

    private View gotIt() {
        View page = main.getCurrentFragment().getView();
        page.findViewById(R.id.btn_got_it).performClick();
        idleMainLooper();
        return page;
    }

    private static eResult result(String key) {
        return App.getInstance().getResults().get(key, Unknown);
    }

    private static void touch(View view, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (props[i] = new MotionEvent.PointerProperties()).id = i;
            (coords[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void touchEveryCell(View canvas) {
        int step = canvas.getResources().getDimensionPixelSize(R.dimen.touch_circle_rad);
        for (int y = step / 2; y < canvas.getHeight() + step; y += step) {
            for (int x = step / 2; x < canvas.getWidth() + step; x += step) {
                touch(canvas, Math.min(x, canvas.getWidth() - 1), Math.min(y, canvas.getHeight() - 1));
            }
        }
    }

    private void volumeDown(long millis) {
        long t = SystemClock.uptimeMillis();
        main.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        main.dispatchKeyEvent(new KeyEvent(t, t + millis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        idleMainLooper(1, SECONDS);
    }

    private void onPage(int page) {
        idleMainLooper(2, SECONDS);
        assertEquals(page, main.getCurrentPage());
    }

    /** The Results page's section for the i-th page. */
    private View section(int i) {
        return ((ViewGroup) main.getCurrentFragment().requireView().findViewById(R.id.controls)).getChildAt(i);
    }

    @Test
    public void twoFingersPassMultiTouchThenEveryCellTouchedPassesTouchScreen() {
        View canvas = open("MultiTouch/MultiTouch/MultiTouch", "TouchScreen/TouchScreen/TouchScreen").findViewById(R.id.touch_canvas);
        touch(canvas, 10, 10);
        assertEquals(Unknown, result(Results.MultiTouch));
        touch(canvas, 10, 10, 100, 100);
        assertEquals(Passed, result(Results.MultiTouch));
        onPage(1);

        touchEveryCell(gotIt().findViewById(R.id.touch_canvas));
        assertEquals(Passed, result(Results.TouchScreen));
        onPage(2);
    }

    @Test
    public void touchScreenCountdownFromTheLoginFailsEachAttempt() throws Exception {
        App app = App.getInstance();
        try (StandInServer server = new StandInServer(0)) {
            AuthCodeProvider.saveCredentials(app, server.url(), null, null);
            Host.grantAll();
            Robolectric.buildActivity(StartupActivity.class, new Intent(app, StartupActivity.class).putExtra("CODE_AUTH", "36912")).setup();
            assertTrue(Host.await(() -> Host.peekStarted() != null, 5000));
            main = (MainActivity) Host.launchStarted();
        }
        idleMainLooper();
        View page = gotIt();
        Configuration.CountDownSettings countDown = app.getConfiguration().getMCountDownConfig();
        View retry = page.findViewById(R.id.btn_retry);
        idleMainLooper(16, SECONDS);
        assertEquals(Failed, result(Results.TouchScreen));
        assertEquals(1, countDown.getRemainCountDownAttempts());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // touches after the time ran out count for nothing
        touchEveryCell(page.findViewById(R.id.touch_canvas));
        assertEquals(Failed, result(Results.TouchScreen));

        retry.performClick();
        assertEquals(Unknown, result(Results.TouchScreen));
        idleMainLooper(16, SECONDS);
        assertEquals(Failed, result(Results.TouchScreen));
        assertEquals(0, countDown.getRemainCountDownAttempts());
        assertEquals(View.GONE, retry.getVisibility());
        page.findViewById(R.id.btn_continue).performClick();
        onPage(1);
    }

    @Test
    public void touchScreenCountdownShowsTheTimeLeftAndStopsWhenThePageIsLeft() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Configuration.CountDownSettings countDown = new Configuration.CountDownSettings();
            countDown.setCountDownActive(true);
            countDown.setCountDownAttempts(2);
            countDown.setRemainCountDownAttempts(2);
            App.getInstance().getConfiguration().setMCountDownConfig(countDown);
            View page = open("TouchScreen/TouchScreen/TouchScreen", "LCD/LCDPixels/White");
            assertEquals("00:15:00", ((TextView) page.findViewById(R.id.lbl_countdown)).getText().toString());
            volumeDown(50);
            onPage(1);
            idleMainLooper(16, SECONDS);
            assertEquals(2, countDown.getRemainCountDownAttempts());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lcdAnsweredYesThenBrightnessLeftUnanswered() {
        View lcd = open("LCD/LCDPixels/White,Black", "LCDBrightness/Brightness/LCDBrightness");
        // a held key answers only on the last pattern
        volumeDown(1500);
        assertEquals(Unknown, result(Results.LCD));
        lcd.findViewById(R.id.btn_yes).performClick();
        assertEquals(Passed, result(Results.LCD));
        onPage(1);

        gotIt();
        volumeDown(50); // leaves the page
        assertEquals(Failed, result(Results.LCDBrightness));
        onPage(2);
    }

    @Test
    public void brightnessAnsweredYesThenLcdNoByAHeldKey() throws Exception {
        View brightness = open("LCDBrightness/Brightness/LCDBrightness", "LCD/LCDPixels/White");
        // the pulse follows the clock; in the dim half of its 5 s wave it still sets a brightness (0..1)
        Thread.sleep(3000);
        idleMainLooper(200, MILLISECONDS);
        assertTrue(main.getWindow().getAttributes().screenBrightness >= 0);
        idleMainLooper(5, SECONDS);
        assertTrue(brightness.findViewById(R.id.controls).isEnabled());
        brightness.findViewById(R.id.btn_yes).performClick();
        assertEquals(Passed, result(Results.LCDBrightness));
        onPage(1);

        gotIt();
        // White, then the untagged grid: a short press moves to the last pattern, where the held key answers
        volumeDown(50);
        volumeDown(1500);
        assertEquals(Failed, result(Results.LCD));
        onPage(2);
    }

    @Test
    public void lcdReopenedFromItsResultsSectionIsUsableAfterGotIt() {
        open("LCD/LCDPixels/White", "LCDBrightness/Brightness/LCDBrightness").findViewById(R.id.btn_yes).performClick();
        onPage(1);
        gotIt();
        volumeDown(50);
        onPage(2);
        // two pages away, the LCD page's view was destroyed and is made again
        section(0).findViewById(R.id.cnt_header).performClick();
        onPage(0);
        View lcd = gotIt();
        assertEquals(View.GONE, lcd.findViewById(R.id.cnt_tutorial).getVisibility());
        lcd.findViewById(R.id.btn_no).performClick();
        assertEquals(Failed, result(Results.LCD));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void afterResetLeavingThePageFailsItsTestAgainAndResultsListIt() {
        open("LCDBrightness/Brightness/LCDBrightness");
        volumeDown(50);
        onPage(1);
        // the Results page's toast text is sized in pixels, once
        TextView complete = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.end_popup_text_size), complete.getTextSize(), 0);
        main.findViewById(R.id.btn_reset).performClick();
        onPage(0);
        assertEquals(Unknown, result(Results.LCDBrightness));
        gotIt();
        volumeDown(50);
        assertEquals(Failed, result(Results.LCDBrightness));
        onPage(1);
        TextView entry = section(0).findViewById(R.id.lbl_title);
        assertEquals(main.getString(R.string.test_lcd_brightness), entry.getText().toString());
    }
}
