/*
 * Adds to the page host contract a call that starts a camera test item.
 */
package app.camera;

import pages.PageHost;
import testitems.CameraTestItem;

public interface TestPageCallback extends PageHost {

    void startCamera(CameraTestItem item);
}
