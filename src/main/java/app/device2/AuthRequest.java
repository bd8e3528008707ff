/*
 * Immutable holder of a single Device, built by AuthRequestFactory.
 */
package app.device2;

/**
 * What the device tells the server at login; StartupActivity adds a typed IMEI or serial to
 * "device".
 */
public class AuthRequest {
    public final Device device;

    public AuthRequest(Device device) {
        this.device = device;
    }
}
