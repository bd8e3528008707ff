package com.obdadex.nsystest.net.model;

import results.TestOptions;

public class ResultsMessage {
    public String ConnectionID;
    public TestOptions TestResults;
    // Testing time in seconds
    public float TestingTime;

    public ResultsMessage(String uuid, TestOptions testResult, long totalTime) {
        ConnectionID = uuid;
        TestResults = testResult;
        // Converts milliseconds to seconds. For example, 90500 ms becomes 90.5 s.
        TestingTime = 0.001f * (float)totalTime;
    }
}
