/*
 * Parses a JSON string into a Message with Gson, keeping the raw text, and checks a payload
 * against the message's own DateTime and Hash. parse logs and returns null on any failure, so
 * callers must check for null before calling isValid.
 */
package com.obdadex.nsystest.model;

import logging.AppLog;

import java.util.List;

import com.google.gson.Gson;

import org.json.JSONObject;

import app.device2.SystemUtils;

public class Message {
    public String ConnectionID;
    public String Action;
    public JSONObject Data;
    public int ConnectionNumber;
    public Long ActivationTimeout;
    public Long InAppTimeout;
    public String Mode;
    public List<Configuration.Page> TestsSettings;
    public JSONObject WiFiSettings;
    public boolean HelpWindow;
    public String URL;

    private String DateTime;
    private String Hash;

    public transient String SourceJSON;

    public static Message parse(String str) {
        try {
            Message msg = new Gson().fromJson(str, Message.class);
            // SourceJSON is transient, so Gson neither fills nor writes it; it is set by hand
            // here.
            msg.SourceJSON = str;
            return msg;
        } catch (Exception e) {
            AppLog.logException("Message", "Failed to parse message", e);
        }
        return null;
    }

    @Override
    public String toString() {
        return new Gson()
                .toJson(this, Message.class);
    }

    public boolean isValid(String dataStr) {
        // The hashed text is "[" + DateTime + "]:" + dataStr; a null DateTime becomes the text
        // "null", and the hex comparison ignores case.
        String data = "[" + DateTime + "]:" + dataStr;

        String hash = SystemUtils.md5Hex(data);
        return hash
                .equalsIgnoreCase(Hash);
    }
}
