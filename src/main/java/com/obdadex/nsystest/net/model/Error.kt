/*
 * Holds an error's optional code and message plus a required CLID list.
 */
package com.obdadex.nsystest.net.model

data class Error(
    var Code: String? = null,

    var Message: String? = null,

    val CLID: List<String>
)
