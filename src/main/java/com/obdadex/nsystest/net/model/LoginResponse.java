/*
 * Holds the login reply: a connection ID, the test page and countdown settings typed by
 * Configuration, and an Error that may be null. The flags are boxed Booleans, so they can also be
 * null.
 */
package com.obdadex.nsystest.net.model;

import com.obdadex.nsystest.model.Configuration;

import java.util.List;

public class LoginResponse {
    public Error Error;
    public String ConnectionID;
    public String Mode;
    public List<Configuration.Page> TestsSettings;
    public Requirements Requirements;
    public Boolean AutoImeiDetection;
    public Boolean HelpWindow;
    public Configuration.CountDownSettings CountDownSettings;
}
