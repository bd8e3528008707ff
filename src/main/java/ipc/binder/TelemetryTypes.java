/*
 * Holds one Feature named CLIENT_TELEMETRY with version 1, and an array that contains only that
 * Feature.
 */
package ipc.binder;

import com.google.android.gms.common.Feature;

public final class TelemetryTypes {

    public static final Feature clientTelemetry = new Feature("CLIENT_TELEMETRY", 1L);

    public static final Feature[] allValues = {
            clientTelemetry
    };

}
