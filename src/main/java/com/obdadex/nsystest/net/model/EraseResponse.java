/*
 * Holds the erase reply; SimpleWipeActivity treats a null Error as success.
 */
package com.obdadex.nsystest.net.model;

public class EraseResponse {
    public Error Error;
    public String Status;
}
