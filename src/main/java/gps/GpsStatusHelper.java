/*
 * Common handle for both GPS status watchers; each registers itself when constructed and reports
 * through Callback until release.
 */
package gps;

/**
 * Watches the GPS engine's status for a {@link Callback} until released.
 */
public interface GpsStatusHelper {

    void release();

    interface Callback {
        /** A status event of the engine: a GpsStatus.GPS_EVENT_* id. */
        void onGpsEvent(int id);

        /** Satellites are reported, so the receiver is working. */
        void onGpsActive();
    }
}
