/*
 * Mutable holder for one camera's id, facing, orientation and capability flags, created with -1
 * for the three ints to mark them unset and false for every flag.
 */
package app.camera;

/**
 * No equals or hashCode is defined here, so two instances with equal fields are still distinct
 * keys in a map such as the one built in CameraTestPage.collectCameras.
 */
public class CameraInfo {
    private int cameraId;
    private int orientation;
    private boolean flashAvailable;
    private boolean autoFocus;
    private boolean locked;
    private int facing;

    public CameraInfo() {
        // collectCameras replaces this -1 with the index that startCamera later passes to
        // Camera.open.
        this.cameraId = -1;
        this.orientation = -1;
        this.flashAvailable = false;
        this.autoFocus = false;
        this.locked = false;
        this.facing = -1;
    }

    public boolean isAutoFocus() {
        return this.autoFocus;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public int getFacing() {
        return this.facing;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public boolean isFlashAvailable() {
        return this.flashAvailable;
    }

    public int getCameraId() {
        return this.cameraId;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setFlashAvailable(boolean flashAvailable) {
        this.flashAvailable = flashAvailable;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }
}
