/*
 * Root check for the device's general state. execute looks for an su binary at each path of a
 * fixed list and fails the result if any of them exists. It then sets the status line and stores a
 * Result carrying an Auto validation payload.
 */
package general;

import android.content.Context;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.io.File;

import test.items.HardwareTestItem;

/**
 * General state of the device: passes when no su binary is found (the device is not rooted).
 */
public class GeneralTest extends HardwareTestItem {

    /**
     * Every location here is tested on each run, with no early exit.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su"};

    public GeneralTest(Context context) {
        super("Sensors", "General", "General", context, R.drawable.ic_general, context.getString(R.string.test_general));
    }

    @Override
    public Boolean execute() {
        boolean rooted = false;
        for (String path : SU_PATHS) {
            // |= does not short-circuit, so every path is checked even after a hit.
            rooted |= new File(path).exists();
        }
        setStatusText(rooted ? R.string.msg_device_rooted : R.string.msg_device_not_rooted);
        Result result = new Result(rooted ? eResult.Failed : eResult.Passed);
        // Marks the outcome as decided automatically rather than by the person.
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
        // The returned true means the check ran; pass or fail lives only in the stored Result.
        return true;
    }
}
