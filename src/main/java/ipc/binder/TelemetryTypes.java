package ipc.binder;

import b1.d_2;

public final class TelemetryTypes {

    public static final d_2 clientTelemetry = new d_2("CLIENT_TELEMETRY", 1L);

    /**
     * Lists every constant declared in this class. Add new constants here as well.
     */
    public static final d_2[] allValues = {
            clientTelemetry
    };

}
