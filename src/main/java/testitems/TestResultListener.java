/*
 * Receives one Result; CameraTestItem implements it to store answers passed on from elsewhere.
 */
package testitems;

import com.obdadex.nsystest.model.Result;

public interface TestResultListener {
    void onResult(Result result);
}
