/*
 * A camera test item that checks availability by camera id and stores results that arrive directly
 * or through TestResultListener. Another item can send its answer here through onResult. An
 * optional second listener is kept for a camera's flash question.
 */
package testitems;

import app.camera.CameraInfo;

import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.Results;

import test.items.TestItem;

/**
 * One camera of the Cameras page, stored under its name. It also takes the answer of another
 * camera's flash question, so a flash is kept as an item of its own.
 */
public class CameraTestItem extends TestItem implements TestResultListener {

    /**
     * Told of every change of an item's result.
     */
    public interface CameraTestListener extends TestItem.Listener {
    }

    private final CameraInfo cameraInfo;
    private final String label;
    /**
     * Set from outside; getResultListener returns null until then.
     */
    private TestResultListener resultListener;

    /**
     * Every item of this page runs on the given page class (CameraTestPage).
     */
    public CameraTestItem(CameraTestListener listener, String name, CameraInfo cameraInfo, String label, Class<?> pageClass) {
        super(Results.Cameras, Results.GroupCameras, name, label);
        this.cameraInfo = cameraInfo;
        this.label = label;
        // Registered before any result is set, so the listener sees every later change.
        setListener(listener);
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Stores the result on this item through setResult.
     */
    public void reportResult(Result result) {
        setResult(result);
    }

    /**
     * Null when the camera has no flash to ask about.
     */
    public TestResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(TestResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onResult(Result result) {
        // Answers arriving through the TestResultListener interface become this item's own result
        // and replace any earlier one.
        reportResult(result);
    }

    @Override
    public Boolean isAvailable() {
        // Available only for a camera id of 0 or more; e.g. -1 makes the item unavailable.
        return cameraInfo.getCameraId() >= 0;
    }

    @Override
    public boolean syncView() {
        return true;
    }
}
