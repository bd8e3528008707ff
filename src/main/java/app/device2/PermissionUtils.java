/*
 * Static helpers that decide what the app must ask for. The permission list comes from the
 * configuration through PermissionMapping, and getMissingPermissions narrows it to the permissions
 * not yet granted. The admin, managed-profile and SMS-role checks gate the device-level steps.
 * requestRole goes through an ActivityResultLauncher, so its outcome arrives in the callback the
 * caller registered.
 */
package app.device2;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.model.PermissionMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The runtime permissions the tests need, device-admin state and the role that lets the app read
 * device identifiers (the default SMS app may read the IMEI).
 */
public final class PermissionUtils {
    /** Asked for when the server has not named the tests yet. */
    public static final List<String> sTestsPermissions = Arrays.asList(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BODY_SENSORS, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
    /**
     * The smaller list for reading IMEIs alone: only READ_PHONE_STATE.
     */
    public static final List<String> sIMEIPermissions = Arrays.asList(Manifest.permission.READ_PHONE_STATE);

    private PermissionUtils() {
    }

    public static List<String> getRequiredPermissions() {
        // Reads the configuration at call time, so the result changes once the configuration is
        // replaced.
        return PermissionMapping.collect(App.Companion.getInstance().getConfiguration());
    }

    /**
     * Returns a new list in input order. An empty input gives an empty list, and a duplicated
     * permission that is not granted appears twice.
     */
    public static List<String> getMissingPermissions(Context context, List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        return missing;
    }

    /**
     * True when any active admin component belongs to this package. getActiveAdmins may return
     * null when there are no admins, which gives false.
     */
    public static boolean isAdminEnabled(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm.getActiveAdmins();
        if (admins != null) {
            for (ComponentName admin : admins) {
                if (admin.getPackageName().equals(context.getPackageName()))
                    return true;
            }
        }
        return false;
    }

    public static boolean isManagedProfile(Context context) {
        // From API 30 UserManager answers directly; earlier versions ask instead whether this
        // package is the profile owner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return ((UserManager) context.getSystemService(Context.USER_SERVICE)).isManagedProfile();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isProfileOwnerApp(context.getPackageName());
    }

    public static boolean isRoleAvailable(Context context) {
        // RoleManager exists from API 29. Below that level both role checks give false, so
        // requestRole does nothing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getSystemService(RoleManager.class).isRoleAvailable(RoleManager.ROLE_SMS);
    }

    public static boolean isRoleHeld(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getSystemService(RoleManager.class).isRoleHeld(RoleManager.ROLE_SMS);
    }

    /**
     * Asks for the role only when it can be had and is not held yet.
     */
    public static void requestRole(Activity activity, ActivityResultLauncher<Intent> launcher) {
        if (isRoleAvailable(activity) && !isRoleHeld(activity))
            launcher.launch(activity.getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS));
    }
}
