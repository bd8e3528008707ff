/*
 * Packages test results with a connection ID for sending, and converts the total time to seconds.
 */
package com.obdadex.nsystest.net.model;

import com.google.gson.JsonObject;

public class ResultsMessage {
    public String ConnectionID;
    public JsonObject TestResults;
    // Testing time in seconds
    public float TestingTime;

    public ResultsMessage(String uuid, JsonObject testResult, long totalTime) {
        ConnectionID = uuid;
        TestResults = testResult;
        // The scale of 0.001 turns milliseconds into seconds, for example 2500 becomes 2.5.
        TestingTime = 0.001f * totalTime;
    }
}
