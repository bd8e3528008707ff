/*
 * Builds its camera items from the configuration when attached to the host and makes one clickable
 * row per item. It hands the current item to a CameraTestPage, which calls back through the
 * pages.TestHost methods. current indexes cameras: onTestFinished advances it and asks for the
 * next page after the last camera. Flash items are created as cameras report a flash, and getTests
 * returns them after the cameras. Row colours follow each item's result through onChanged.
 */
package app.diagnostics.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import app.camera.CameraInfo;
import app.camera.CameraTestPage;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.AppLog;
import test.items.TestItem;
import testitems.CameraTestItem;

/**
 * Lists the cameras and takes them in turn through the CameraTestPage: a picture, then pass, fail
 * or retake, then the flash question when the camera has a flash. Without a camera the test is
 * Missing.
 */
public class CameraFragment extends TutorialTestFragment implements pages.TestHost, CameraTestItem.CameraTestListener {

    /**
     * Both lists are rebuilt in onHostAttached. Child i of cameraList belongs to cameras[i], which
     * updateList relies on.
     */
    private final List<CameraTestItem> cameras = new ArrayList<>();
    private final List<CameraTestItem> flashes = new ArrayList<>();
    /**
     * Main-looper handler given to the page through getHandler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraTestPage page;
    private LinearLayout cameraList;
    private TextView messageView;
    /**
     * Index into cameras of the item under test. It equals cameras.size() once all are done, which
     * restartCurrentPage guards against.
     */
    private int current;
    /**
     * Stays true once the first configureActions has run, so the camera permission is requested
     * only on the first activation.
     */
    private boolean started;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    protected void onHostAttached(TestHost host) {
        super.onHostAttached(host);
        // Cleared first so that attaching again does not duplicate items.
        cameras.clear();
        flashes.clear();
        if (getConfiguration().hasTest(Results.Cameras, Results.GroupCameras, "Camera")) {
            // collectCameras adds to the given list, which is empty at this point, so an empty
            // list afterwards means no camera was found.
            CameraTestPage.collectCameras(cameras, this, requireContext());
            // With no camera found, a single placeholder already marked Missing keeps the test
            // reportable.
            if (cameras.isEmpty()) {
                final CameraTestItem none = new CameraTestItem(this, "Camera", new CameraInfo(),
                        getString(R.string.lbl_no_camera), CameraTestPage.class);
                none.setEnumResult(eResult.Missing);
                cameras.add(none);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_camera, container, false);
        cameraList = v.findViewById(R.id.cnt_cameras);
        messageView = v.findViewById(R.id.lbl_message);
        // Rows are created in cameras order, which keeps the row index equal to the item index.
        for (int i = 0; i < cameras.size(); i++) {
            // The lambda needs an effectively final copy of i, so each row captures its own index.
            final int index = i;
            final TextView row = new TextView(requireContext());
            row.setText(cameras.get(i).getLabel());
            row.setPadding(16, 8, 16, 8);
            // A tap on a camera tests it again.
            row.setOnClickListener(view -> {
                current = index;
                restartCurrentPage();
            });
            cameraList.addView(row);
        }
        page = new CameraTestPage(v, this);
        v.findViewById(R.id.btn_shutter).setOnClickListener(view -> page.onRetry(null));
        // Colours rows for results that were already set before this view was created.
        updateList();
        return v;
    }

    @Override
    protected void configureActions() {
        final TestHost host = getTestHost();
        host.setTopBarVisible(true);
        host.setTitleVisible(true);
        host.setPagerBarVisible(true);
        host.setSwipeEnabled(true);
        host.setActionBarVisible(true);
        // Each activation starts again from the first camera.
        current = 0;
        // The first time the page asks for the camera here; after onStop the page asks again itself.
        if (started) {
            page.onStart();
        } else {
            started = true;
            // A refusal starts no camera.
            requestPermissions(Collections.singletonList("android.permission.CAMERA"), ok -> {
                if (ok) restartCurrentPage();
            });
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // page is null when no view was created.
        if (page != null) {
            page.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        // The camera is released before the view goes; page was set in onCreateView, which ran
        // because a view exists.
        page.stop();
        super.onDestroyView();
    }

    /**
     * Volume keys answer the flash question.
     */
    @Override
    public boolean advancePage() {
        // Advance passes true and retreat passes false to dismissDialog, and its boolean goes back
        // to the host unchanged.
        return page.dismissDialog(true);
    }

    @Override
    public boolean retreatPage() {
        return page.dismissDialog(false);
    }

    @Override
    public List<TestItem> getTests() {
        // Cameras come first, then any flash items found so far, so the list grows as flashes
        // appear.
        final List<TestItem> tests = new ArrayList<>(cameras);
        tests.addAll(flashes);
        return tests;
    }

    @Override
    public void onChanged(TestItem item) {
        updateList();
    }

    /**
     * Only Passed and Failed recolour a row; any other result leaves the row's colour as it was.
     */
    private void updateList() {
        for (int i = 0; i < cameras.size(); i++) {
            final eResult result = cameras.get(i).getResultValue();
            final TextView row = (TextView) cameraList.getChildAt(i);
            if (result == eResult.Passed || result == eResult.Failed) {
                row.setTextColor(getResources().getColor(result == eResult.Passed ? R.color.passed : R.color.failed));
            }
        }
    }

    //region pages.TestHost

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onTestFinished() {
        // Example with two cameras: finishing index 0 opens index 1, and finishing index 1 makes
        // current 2, so the host moves on.
        current++;
        if (current < cameras.size()) {
            restartCurrentPage();
        } else {
            // requestNext returns false and does nothing when the fragment is inactive or has no
            // host.
            requestNext();
        }
    }

    @Override
    public void savePicture(byte[] data) {
        // One file per camera in the cache directory, named by its key, so a retake overwrites the
        // earlier picture.
        final File file = new File(requireContext().getCacheDir(), cameras.get(current).getKey() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // A failed write is only logged, and the test result is left as it was.
            AppLog.error("CameraTest", "Failed to save picture: " + e.getMessage());
        }
    }

    @Override
    public void showMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void requestPermissions(List<String> permissions, Consumer<Boolean> callback) {
        getTestHost().requestPermissions(permissions, callback);
    }

    /**
     * Opens the current camera; one that is not there is passed over.
     */
    @Override
    public void restartCurrentPage() {
        // Ignores taps or callbacks that arrive after the last camera.
        if (current >= cameras.size()) return;
        final CameraTestItem item = cameras.get(current);
        if (item.isAvailable()) {
            page.startCamera(item);
        } else {
            // An unavailable item counts as finished, which moves current on; a run of unavailable
            // items recurses once for each.
            onTestFinished();
        }
    }

    @Override
    public boolean isCaptureEnabled() {
        return false;
    }

    /**
     * The first time a camera shows a flash, its flash becomes an item of its own, answered by the
     * flash question.
     */
    @Override
    public void onFlashSupported(CameraTestItem item) {
        // A result listener that is already set means this camera's flash item exists, so each
        // camera gets at most one.
        if (item.getResultListener() != null) return;
        final CameraTestItem flash = new CameraTestItem(this, item.getKey() + "Flash", item.getCameraInfo(),
                getString(R.string.test_camera_flash_s, item.getLabel()), CameraTestPage.class);
        // Setting the flash item as the camera's result listener is also what marks it as created
        // for the check above.
        item.setResultListener(flash);
        flashes.add(flash);
    }

    //endregion
}
