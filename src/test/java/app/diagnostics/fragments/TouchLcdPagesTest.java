package app.diagnostics.fragments;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The MultiTouch, TouchScreen, LCD and LCD brightness pages, each started as the pager starts it (on a test host until the pager is built). */
@RunWith(RobolectricTestRunner.class)
public class TouchLcdPagesTest {
    private TmpHost host;

    private View open(BaseTestFragment page) {
        host = Robolectric.buildActivity(TmpHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(4242, page).commitNow();
        page.setActive(true);
        ShadowLooper.idleMainLooper();
        page.getView().findViewById(R.id.btn_got_it).performClick();
        ShadowLooper.idleMainLooper();
        return page.getView();
    }

    private static eResult result(String key) {
        return App.Companion.getInstance().getResults().get(key, eResult.Unknown);
    }

    private static void touch(View view, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void touchEveryCell(View canvas) {
        int step = canvas.getResources().getDimensionPixelSize(R.dimen.touch_circle_rad);
        for (int y = step / 2; y < canvas.getHeight() + step; y += step) {
            for (int x = step / 2; x < canvas.getWidth() + step; x += step) {
                touch(canvas, Math.min(x, canvas.getWidth() - 1), Math.min(y, canvas.getHeight() - 1));
            }
        }
    }

    private void assertFinished() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, host.finished);
    }

    @Test
    public void twoFingersPassMultiTouch() {
        View canvas = open(MultiTouchFragment.newInstance()).findViewById(R.id.touch_canvas);
        touch(canvas, 10, 10);
        assertEquals(eResult.Unknown, result(Results.MultiTouch));
        touch(canvas, 10, 10, 100, 100);
        assertEquals(eResult.Passed, result(Results.MultiTouch));
        assertFinished();
    }

    @Test
    public void touchScreenPassesWhenEveryCellIsTouched() {
        touchEveryCell(open(TouchScreenFragment.newInstance()).findViewById(R.id.touch_canvas));
        assertEquals(eResult.Passed, result(Results.TouchScreen));
        assertFinished();
    }

    @Test
    public void touchScreenCountdownFailsEachAttemptUntilNoneRemain() {
        Configuration.CountDownSettings countDown = App.Companion.getInstance().getConfiguration().getMCountDownConfig();
        countDown.setCountDownActive(true);
        countDown.setCountDownAttempts(2);
        countDown.setRemainCountDownAttempts(2);
        View page = open(TouchScreenFragment.newInstance());
        View retry = page.findViewById(R.id.btn_retry);

        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(eResult.Failed, result(Results.TouchScreen));
        assertEquals(1, countDown.getRemainCountDownAttempts());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // touches after the time ran out count for nothing
        touchEveryCell(page.findViewById(R.id.touch_canvas));
        assertEquals(eResult.Failed, result(Results.TouchScreen));

        retry.performClick();
        assertEquals(eResult.Unknown, result(Results.TouchScreen));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(eResult.Failed, result(Results.TouchScreen));
        assertEquals(0, countDown.getRemainCountDownAttempts());
        assertEquals(View.GONE, retry.getVisibility());
        page.findViewById(R.id.btn_continue).performClick();
        assertFinished();
    }

    @Test
    public void lcdIsAnsweredYesByItsButtonAndNoByTheVolumeKeyOnTheLastPattern() {
        LcdTestFragment lcd = LcdTestFragment.newInstance();
        View page = open(lcd);
        while (lcd.advancePage()) {
            ShadowLooper.idleMainLooper();
        }
        page.findViewById(R.id.btn_yes).performClick();
        assertEquals(eResult.Passed, result(Results.LCD));
        assertFinished();

        App.Companion.getInstance().getResults().reset();
        lcd = LcdTestFragment.newInstance();
        open(lcd);
        lcd.onKeyPressed(new BaseTestFragment.KeyPress(KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        assertEquals(eResult.Unknown, result(Results.LCD));
        while (lcd.advancePage()) {
            ShadowLooper.idleMainLooper();
        }
        lcd.onKeyPressed(new BaseTestFragment.KeyPress(KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        assertEquals(eResult.Failed, result(Results.LCD));
        assertFinished();
    }

    @Test
    public void brightnessIsAnsweredByItsButtonsAndFailsWhenLeftUnanswered() {
        View page = open(BrightnessTestFragment.newInstance());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        page.findViewById(R.id.btn_no).performClick();
        assertEquals(eResult.Failed, result(Results.LCDBrightness));
        assertFinished();

        App.Companion.getInstance().getResults().reset();
        BrightnessTestFragment brightness = BrightnessTestFragment.newInstance();
        open(brightness);
        assertEquals(eResult.Unknown, result(Results.LCDBrightness));
        brightness.setActive(false);
        assertEquals(eResult.Failed, result(Results.LCDBrightness));
    }
}
