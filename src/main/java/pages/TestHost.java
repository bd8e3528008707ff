/*
 * Services a page asks of its host fragment: the activity and handler, reports of finished tests,
 * pictures and messages, and permission requests.
 */
package pages;

import android.app.Activity;
import android.os.Handler;

import androidx.core.util.Consumer;

import testitems.CameraTestItem;

import java.util.List;

/**
 * The fragment that shows a page: the page reports to it and asks it for the activity, handler and
 * permissions.
 */
public interface TestHost {
    Activity getActivity();

    Handler getHandler();

    void onTestFinished();

    void savePicture(byte[] data);

    void showMessage(String message);

    /**
     * The callback receives the outcome of the request as a single Boolean.
     */
    void requestPermissions(List<String> permissions, Consumer<Boolean> callback);

    void restartCurrentPage();

    boolean isCaptureEnabled();

    void onFlashSupported(CameraTestItem item);
}
