/*
 * Pairs an outgoing data string with a volatile flag recording whether HTTP sent it.
 */
package com.obdadex.nsystest.model;

public class OutboundMessage {
    public final String data;
    public volatile boolean sentOverHTTP;

    public OutboundMessage(final String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "data: " + data;
    }
}
