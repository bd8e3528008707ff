/*
 * Test outcomes, each with the numeric val written into the results JSON.
 */
package com.obdadex.nsystest.model;

public enum eResult {
    Missing(-2),
    Unknown(-1),
    Failed(0),
    Passed(1);

    public final int val;

    eResult(int value) {
        val = value;
    }
}
