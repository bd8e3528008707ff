package app.diagnostics.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    private static CameraFragment show() {
        TmpHost host = Robolectric.buildActivity(TmpHost.class).setup().get();
        CameraFragment page = CameraFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(4242, page).commitNow();
        page.setActive(true);
        ShadowLooper.idleMainLooper();
        return page;
    }

    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void eachCameraIsCapturedThenPassedFailedOrRetaken() {
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        View v = show().getView();
        SurfaceView preview = v.findViewById(R.id.preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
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

    private static void answerFlash(boolean seen) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(seen ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noCameraIsMissing() {
        show();
        assertEquals(eResult.Missing, App.Companion.getInstance().getResults().get("Camera", eResult.Unknown));
    }
}
