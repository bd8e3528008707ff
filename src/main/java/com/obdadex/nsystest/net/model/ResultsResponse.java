/*
 * Holds the results reply, a price string and a message, both possibly null.
 */
package com.obdadex.nsystest.net.model;

public class ResultsResponse {
    public String Price;
    public String Message;
}
