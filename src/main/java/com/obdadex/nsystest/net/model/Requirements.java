/*
 * Pairs a message with a list of property names; both may be null.
 */
package com.obdadex.nsystest.net.model;

import java.util.List;

public class Requirements {
        public String Message;
        public List<String> Properties;
    }
