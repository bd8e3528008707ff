/*
 * Carries the connection ID that is sent in an erase request body.
 */
package com.obdadex.nsystest.net.model;

public class EraseRequest {
    public final String connectionId;

    public EraseRequest(String connectionId) {
        this.connectionId = connectionId;
    }
}
