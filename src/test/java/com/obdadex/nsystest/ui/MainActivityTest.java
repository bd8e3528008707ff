/*
 * Runs MainActivity end to end under Robolectric. It covers configured pages shown in order,
 * answers stored in the shared Results, volume keys and the indicator moving the pager, a camera
 * permission asked again on return to a page, and the Results page uploading to a StandInServer.
 * Each test first sets App's configuration, then opens the activity at a START_PAGE through open,
 * which idles the main looper so the first page is shown. Helpers build one-group pages, find
 * views by their text, press volume keys and answer the camera permission request.
 */
package com.obdadex.nsystest.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import api.ApiProvider;
import api.AuthCodeProvider;
import com.obdadex.nsystest.net.model.LoginMessage;
import com.obdadex.nsystest.net.model.LoginResponse;
import standin.Host;
import standin.StandInServer;
import test.items.PassFailItem;
import ui.Pages;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds a page whose single group holds the given tests, with no options. A null group gives
     * a page with no groups, which the pager skips.
     */
    private static Configuration.Page page(String name, String group, String... tests) {
        Configuration.Test[] list = new Configuration.Test[tests.length];
        for (int i = 0; i < tests.length; i++) list[i] = new Configuration.Test(tests[i], null);
        return new Configuration.Page(name, group == null ? Collections.emptyList()
                : Collections.singletonList(new Configuration.Group(group, Arrays.asList(list))));
    }

    private static MainActivity open(int startPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("START_PAGE", startPage);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Depth-first search that checks each view before its children and returns the first TextView
     * whose text equals the string, or null when none matches.
     */
    private static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sends a key down and a key up 50 ms apart, then advances the looper by 700 ms so delayed
     * work from the key, such as the page move, has run.
     */
    private static void pressVolume(MainActivity activity, int keyCode) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0));
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
    }

    @Test
    public void configuredPagesShowInOrderMoveAndStoreTheAnswers() {
        // Configures Grading, an unknown Sparkle, a group-less Battery and the questions page. The
        // pager keeps the first and last of these and appends Results.
        App.getInstance().getConfiguration().init(Arrays.asList(
                page("Grading", "Grade", "Grade"),
                page("Sparkle", "Shine", "Shine"),
                page("Battery", null),
                page("QuestionsCollection", "Questions", "Screen intact?", "Case intact?")));
        MainActivity activity = open(0);
        Pages pages = activity.createPagerAdapter();
        // the unknown page is dropped, the page without groups skipped, Results comes last
        assertEquals(3, pages.getCount());
        assertEquals("Grading", pages.getTitle(0));
        assertEquals("Questions", pages.getTitle(1));
        assertEquals("Results", pages.getTitle(2));

        View grading = activity.getCurrentFragment().getView();
        // Clicking the -B grade marks the Grade result Passed with a Grade extra. The comment text
        // then reaches the same Result as a Comment extra.
        findByText(grading, "-B").performClick();
        ((EditText) grading.findViewById(R.id.ed_comment)).setText("scratched back");
        Result grade = App.getInstance().getResults().get("Grade");
        assertEquals(eResult.Passed, grade.value);
        assertEquals("-B", grade.getExtra("Grade").value);
        assertEquals("scratched back", grade.getExtra("Comment").value);

        // Done moves to the next page once the looper has run.
        activity.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getCurrentPage());
        // Volume up goes back one page and volume down goes forward one.
        pressVolume(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, activity.getCurrentPage());
        pressVolume(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, activity.getCurrentPage());

        // The passed button is looked up inside the row holding the question's text, so each
        // question's buttons are kept apart.
        View questions = activity.getCurrentFragment().getView();
        ((RadioButton) ((ViewGroup) findByText(questions, "Screen intact?").getParent())
                .findViewById(R.id.btn_passed)).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getCurrentPage());
        Results results = App.getInstance().getResults();
        // Missing is passed as the default so that an absent result cannot be mistaken for a
        // stored Unknown.
        assertEquals(eResult.Passed, results.get("Screen intact?", eResult.Missing));
        // left unanswered, it turned Failed when its page was left
        assertEquals(eResult.Failed, results.get("Case intact?", eResult.Missing));
        // The Results page lists the grade chosen on the first page.
        assertNotNull(findByText(activity.getCurrentFragment().getView(), "-B"));

        // the indicator takes over once the Results page has switched swiping off
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0).performClick();
        assertEquals(0, activity.getCurrentPage());
    }

    /** The person allows the camera in the system's request that the page is waiting for. */
    private static void allowCamera(MainActivity activity) {
        // The grant is made in the shadow application before the result arrives, so later
        // permission checks also see it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Answers the pending permission request with RESULT_OK and the CAMERA grant in the extras
        // that the androidx permission-request contract reads.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPermissionAskedAgainReachesThePageWhenGranted() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        App.getInstance().getConfiguration().init(Collections.singletonList(page("Cameras", "Cameras", "Camera")));
        MainActivity activity = open(0);
        allowCamera(activity);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview)).getFakeSurfaceHolder();
        // Each callback is told the preview surface was created, which the camera page needs
        // before it opens the camera.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        // a one-time grant lapses while the page is left; back on it, the page asks again
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        pressVolume(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, activity.getCurrentPage());
        ((ViewGroup) activity.findViewById(R.id.controls)).getChildAt(0).findViewById(R.id.cnt_header).performClick();
        // Clicking the first control's header goes back to page 0. The permission is now denied,
        // so the page asks again and allowCamera answers.
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getCurrentPage());
        allowCamera(activity);
        // the camera is open again: the shutter takes a picture
        activity.findViewById(R.id.btn_shutter).performClick();
        // The shutter shows cnt_controls only if the camera reopened after the second grant.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cnt_controls).getVisibility());
    }

    @Test
    public void resultsPageUploadsTheResultsAndShowsTheServersAnswer() throws Exception {
        App app = App.getInstance();
        try (StandInServer server = new StandInServer(0)) {
            // Credentials point the app at the server. A direct login yields the ConnectionID that
            // later serves as the accepted tag.
            AuthCodeProvider.saveCredentials(app, server.url(), "user", "12345");
            LoginResponse login = ApiProvider.getService(app).login(new LoginMessage("12345",
                    new JSONObject().put("device", new JSONObject()), app.getPackageName())).execute().body();
            // With the tag unknown the server answers 404, which gives the failure toast below.
            app.setCurrentTag("unknown");
            app.getConfiguration().init(Collections.singletonList(
                    page("QuestionsCollection", "Questions", "Screen intact?")));
            // The answer is recorded through a PassFailItem before the activity opens, so the
            // Results page finds one passed test.
            new PassFailItem("QuestionsCollection", "Questions", "Screen intact?").setPassed(true);

            // START_PAGE 1 is the Results page, which follows the single questions page.
            MainActivity activity = open(1);
            View wipe = activity.findViewById(R.id.view_wipe_button);
            assertEquals(View.GONE, wipe.getVisibility());
            // an upload the server refuses is not sent: no wipe is offered
            String failed = app.getString(R.string.msd_send_failed) + " 404";
            activity.findViewById(R.id.lbl_connect_reminder).performClick();
            assertTrue(Host.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals(View.GONE, wipe.getVisibility());

            app.setCurrentTag(login.ConnectionID);
            activity.findViewById(R.id.lbl_connect_reminder).performClick();
            // Polls for up to about 5 s, sleeping 50 ms and idling the looper each time, so the
            // upload's reply can post the summary dialog.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("1 of 1 tests passed", message.getText().toString());
            // The server received the stored result nested by area and group.
            assertEquals("{\"QuestionsCollection\":{\"Questions\":[{\"Item\":\"Screen intact?\",\"Value\":1}]}}",
                    server.received("/results").get(0).get("TestResults").toString());
            // once sent, the wipe is offered; its erase request is refused by the server
            assertEquals(View.VISIBLE, wipe.getVisibility());
            wipe.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(Host.await(() -> Host.peekStarted() != null, 5000));
            // Confirming the wipe started the erase activity; once launched, it must finish by
            // itself after showing the refusal toast.
            Activity erase = Host.launchStarted();
            assertTrue(Host.await(erase::isFinishing, 5000));
            assertEquals("Erase refused: the server stand-in grants no licence", ShadowToast.getTextOfLatestToast());
            // The erase request carries the ConnectionID obtained from the login.
            assertEquals(login.ConnectionID, server.received("/erase").get(0).get("connectionId").getAsString());
        }
    }
}
