/*
 * Stores and reads provisioning values in the preferences that ServiceLocator supplies, under the
 * keys NsysUrl, UserId and CodeAuth. saveCredentials writes all three in a single edit, and
 * getServerUrl feeds the URL choice in ApiProvider.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdadex.nsystest.R;

import di.ServiceLocator;

/**
 * The server URL, user and login code handed over by provisioning, kept in the app's preferences.
 */
public final class AuthCodeProvider {
    private AuthCodeProvider() {
    }

    public static void saveCredentials(Context context, String url, String userId, String code) {
        ServiceLocator.getPreferences(context).edit()
                .putString("NsysUrl", url)
                .putString("UserId", userId)
                .putString("CodeAuth", code)
                .apply();
    }

    public static String getAuthCode(Context context) {
        // Null until saveCredentials has run.
        return ServiceLocator.getPreferences(context).getString("CodeAuth", null);
    }

    /**
     * The provisioned URL when there is one, else the app's default server.
     */
    public static String getServerUrl(Context context) {
        SharedPreferences prefs = ServiceLocator.getPreferences(context);
        String url = prefs.getString("NsysUrl", null);
        // A missing or empty saved URL falls back to the default string resource.
        if (url == null || url.isEmpty())
            return context.getString(R.string.server_url);
        // A saved value without a trailing slash gets one added, so Retrofit accepts it as a base
        // URL.
        return url.endsWith("/") ? url : url + "/";
    }
}
