/*
 * Builds the login payload. The caller supplies the PIN, the device properties and the app type,
 * while the constructor fixes the device type and the build identifier fields to constant values.
 */
package com.obdadex.nsystest.net.model;

import org.json.JSONObject;

public class LoginMessage {
    public final String appType;
    public final String gitHash;
    public final String buildDate;
    public final String deviceType;
    public final String pin;
    public final JSONObject deviceProperties;

    public LoginMessage(String pin, JSONObject deviceProperties, String appType) {
        this.deviceType = "Android";
        this.gitHash = "bad51977";
        this.buildDate = "2024-08-22 10:50";
        this.deviceProperties = deviceProperties;
        this.pin = pin;
        this.appType = appType;
    }
}
