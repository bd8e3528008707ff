/*
 * Subclasses FileProvider without adding anything, so all of its behaviour is FileProvider's own.
 */
package com.obdadex.nsystest.utility.reporting;

import androidx.core.content.FileProvider;

public class ReportingFileProvider extends FileProvider {
}
