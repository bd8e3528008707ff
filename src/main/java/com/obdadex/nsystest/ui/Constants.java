/*
 * Declares an empty final class with no members.
 */
package com.obdadex.nsystest.ui;

public final class Constants {
}
