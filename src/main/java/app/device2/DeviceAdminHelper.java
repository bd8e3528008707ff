/*
 * Wraps the DevicePolicyManager calls this app makes on itself: reporting how it is managed,
 * asking the user to activate admin rights, granting its own runtime permissions, turning on
 * developer settings and ADB, and wiping the device. The constructor keeps the application
 * context, the policy service and the DeviceAdminReceiver component. grantPermissions, wipeDevice
 * and enableAdb each check isAdminActive against that component first, and only log an error when
 * it is not active. A successful requestAdmin is therefore needed before them. Failures inside the
 * privileged calls are caught, logged through AppLog and shown as a Toast instead of being thrown.
 */
package app.device2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.utility.DeviceAdminReceiver;

import java.util.ArrayList;

import logging.AppLog;

public class DeviceAdminHelper {
    private final Context context;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    public DeviceAdminHelper(Context context) {
        // Keeps the application context so the helper never holds an Activity; the same context
        // serves the package-name lookups and every Toast shown here.
        this.context = context.getApplicationContext();
        this.devicePolicyManager = (DevicePolicyManager)this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.adminComponent = getAdminComponent(this.context);
    }

    /**
     * Built from the application context, so any Context of the app yields an equal component; the
     * admin check, the policy calls and the activation intent all use this exact component.
     */
    public static ComponentName getAdminComponent(Context context) {
        return new ComponentName(context.getApplicationContext(), DeviceAdminReceiver.class);
    }

    public void grantPermissions() {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            try {
                String pkgName = this.context.getPackageName();
                // Copies into a new ArrayList so the extra permission added below goes into this
                // copy only, not into the list getRequiredPermissions returned.
                ArrayList<String> permissionsToSet = new ArrayList<>(PermissionUtils.getRequiredPermissions());
                permissionsToSet.add("android.permission.READ_PRIVILEGED_PHONE_STATE");
                for (String permission : permissionsToSet) {
                    // The platform rejects this call unless the app is a device or profile owner;
                    // the exception leaves the loop, so permissions after the failing one stay
                    // unset.
                    devicePolicyManager.setPermissionGrantState(adminComponent, pkgName,
                            permission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                }
            } catch (Exception e) {
                AppLog.logException("DeviceAdminReceiver", "givePermissions failed", e);
                Toast.makeText(this.context, "givePermissions failed: " + e, Toast.LENGTH_LONG).show();
            }
        } else {
            AppLog.error("DeviceAdmin", "No admin permissions for wipe!");
        }
    }

    public void wipeDevice(boolean wipeExternalStorage) {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            AppLog.debug("DeviceAdmin", "Wipe device..");
            try {
                // On API 34 and above wipeDevice is used; the device-owner check only logs and
                // shows a Toast and does not stop the call, so any resulting exception lands in
                // the catch below.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (!isDeviceOwner()) {
                        AppLog.error("Device wipe error", "App is not registered as a device owner app!");
                        Toast.makeText(context, "The application has no device owner!", Toast.LENGTH_SHORT).show();
                    }
                    // Flags are OR-ed: WIPE_EUICC always, plus WIPE_EXTERNAL_STORAGE when
                    // requested; e.g. wipeExternalStorage false passes only WIPE_EUICC.
                    devicePolicyManager.wipeDevice(DevicePolicyManager.WIPE_EUICC |
                        (wipeExternalStorage ? DevicePolicyManager.WIPE_EXTERNAL_STORAGE : 0));
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 up to 33 wipeData takes the same flag combination.
                    devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EUICC |
                            (wipeExternalStorage ? DevicePolicyManager.WIPE_EXTERNAL_STORAGE : 0));
                } else {
                    // Below API 28 WIPE_EUICC is not passed, so the flags are just the
                    // external-storage bit or 0.
                    devicePolicyManager.wipeData(wipeExternalStorage ? DevicePolicyManager.WIPE_EXTERNAL_STORAGE : 0);
                }
            } catch (Exception e) {
                AppLog.error("Device wipe error", e.getMessage());
                Toast.makeText(context, "Wipe error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            AppLog.error("DeviceAdmin", "No admin permissions for wipe!");
        }
    }

    public void enableAdb() {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            try {
                // Each setting has its own try, so a failure enabling developer settings still
                // lets the ADB setting below be attempted.
                devicePolicyManager.setGlobalSetting(adminComponent, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, "1");
            } catch (Exception e) {
                AppLog.logException("DeviceAdminReceiver", "ADB development_settings_enabled failed:", e);
                Toast.makeText(this.context, "ADB development_settings_enabled failed: " + e, Toast.LENGTH_LONG).show();
            }
            try {
                devicePolicyManager.setGlobalSetting(adminComponent, Settings.Global.ADB_ENABLED, "1");
            } catch (Exception e) {
                AppLog.logException("DeviceAdminReceiver", "ADB adb_enabled failed:", e);
                Toast.makeText(this.context, "ADB adb_enabled failed: " + e, Toast.LENGTH_LONG).show();
            }
        } else {
            AppLog.error("DeviceAdmin", "No admin permissions for wipe!");
        }
    }

    /**
     * Management level codes: 2 device owner, 8 organization-owned managed profile,
     * 12 profile owner, 1 none.
     */
    public int getManagementLevel() {
        // Checked in order, so a device owner always gets 2. A profile owner is split by
        // organization ownership. That can only be queried on API 30+, so older releases report 12
        // for any profile owner.
        if (isDeviceOwner()) {
            return 2;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isProfileOwner()) {
            boolean isCOPE = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                isCOPE = devicePolicyManager.isOrganizationOwnedDeviceWithManagedProfile();
            }
            if (isCOPE) {
                return 8;
            } else {
                return 12;
            }
        }
        // An app that is neither owner, including a plain active admin, gets 1.
        return 1;
    }

    public boolean isDeviceOwner() {
        String pkgName = this.context.getPackageName();
        return devicePolicyManager.isDeviceOwnerApp(pkgName);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isProfileOwner() {
        String pkgName = this.context.getPackageName();
        // Compares this package with the profile owner of the calling user, so it is false for a
        // device owner that has no profile.
        return devicePolicyManager.isProfileOwnerApp(pkgName);
    }

    /** Requests device admin rights.
     * @return true when admin is already activated, activity result is fired if not.
     * */
    public boolean requestAdmin(Activity activity) {
        // When admin is already active no intent is launched and the caller gets true at once
        // instead of waiting on an activity result.
        if (this.devicePolicyManager.isAdminActive(this.adminComponent)) {
            return true;
        }
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, this.adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                activity.getString(R.string.add_admin_extra_app_text));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 101 is what the activity's onActivityResult receives for this request;
        // returning false tells the caller to wait for it.
        activity.startActivityForResult(intent, 101);
        return false;
    }
}
