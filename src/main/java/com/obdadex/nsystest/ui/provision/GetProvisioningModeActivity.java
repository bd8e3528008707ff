/*
 * Answers a device-provisioning request by reporting fully managed device mode with RESULT_OK,
 * then closes without showing any UI.
 */
package com.obdadex.nsystest.ui.provision;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;

/** Returns the provisioning mode to the caller and finishes immediately.
 */
public class GetProvisioningModeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent().putExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE,
                DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE);
        // The result must be set before finish() so the caller receives it.
        setResult(RESULT_OK, intent);
        finish();
    }
}
