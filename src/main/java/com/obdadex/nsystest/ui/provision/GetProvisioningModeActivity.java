package com.obdadex.nsystest.ui.provision;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Returns the provisioning mode to the caller and finishes immediately.
 */
public class GetProvisioningModeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing inside onCreate means no UI is shown. The caller only receives RESULT_OK with
        // this extra.
        Intent intent = new Intent().putExtra("android.app.extra.PROVISIONING_MODE", 1);
        setResult(RESULT_OK, intent);
        finish();
    }
}
