/*
 * Caches one ApiService together with the URL it was built for. getService works out the wanted
 * URL on every call and builds a new Retrofit service only when that URL differs from the cached
 * one, so callers should fetch the service each time rather than keep it. The Gson converter gets
 * a JSONObject serializer, and callbacks run on the main executor.
 */
package api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.obdadex.nsystest.R;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService for the server URL in use: the test server's in test mode, else the one
 * saved by provisioning, else the app's default. It is built again when that URL changes.
 */
public final class ApiProvider {
    private static boolean testMode;
    private static String serviceUrl;
    private static ApiService service;

    private ApiProvider() {
    }

    public static void setTestMode(boolean on) {
        testMode = on;
    }

    /**
     * Synchronized so that two threads seeing a new URL cannot leave service and serviceUrl out of
     * step with each other.
     */
    public static synchronized ApiService getService(Context context) {
        // getServerUrl adds a trailing slash to a provisioned URL; Retrofit rejects a base URL
        // whose path does not end in '/'.
        String url = testMode ? context.getString(R.string.test_server_url) : AuthCodeProvider.getServerUrl(context);
        if (service == null || !url.equals(serviceUrl)) {
            // LoginMessage carries an org.json object, which goes out as the JSON it holds.
            GsonBuilder gson = new GsonBuilder().registerTypeAdapter(JSONObject.class,
                    (JsonSerializer<JSONObject>) (src, type, ctx) -> JsonParser.parseString(src.toString()));
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson.create()))
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .build()
                    .create(ApiService.class);
            serviceUrl = url;
        }
        return service;
    }
}
