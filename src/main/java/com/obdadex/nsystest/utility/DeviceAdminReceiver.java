/*
 * Reacts to this app becoming device admin. On Lollipop and newer, and unless the helper reports
 * management level 1, it enables adb and grants permissions on Marshmallow and newer. When
 * provisioning admin extras are present, it stores the server address and credentials from them
 * and opens StartupActivity with the user id and auth code.
 */
package com.obdadex.nsystest.utility;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import app.device2.DeviceAdminHelper;

import com.obdadex.nsystest.ui.StartupActivity;

import api.AuthCodeProvider;

public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    private void launchStartup(Context context, PersistableBundle bundle) {

        // Missing keys come back as null and are passed on unchanged.
        final String userId = bundle.getString("UserId");
        final String codeAuth = bundle.getString("CodeAuth");

        AuthCodeProvider.saveCredentials(
                context,
                bundle.getString("NsysUrl"),
                userId,
                codeAuth);

        final Intent intent = new Intent(context, StartupActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("CODE_AUTH", codeAuth);
        // A receiver context is not an activity, so NEW_TASK is required to start one; CLEAR_TOP
        // removes anything above an existing StartupActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {

    }

    @Override
    public void onEnabled(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        final DeviceAdminHelper adminHelper = new DeviceAdminHelper(context);
        if (adminHelper.getManagementLevel() == 1) {
            return;
        }
        adminHelper.enableAdb();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            adminHelper.grantPermissions();
        }

        final PersistableBundle bundle = intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        if (bundle != null) {
            launchStartup(context, bundle);
        }
    }
}
