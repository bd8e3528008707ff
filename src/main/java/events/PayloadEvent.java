/*
 * Event holding one Payload; the nested Payload type declares no fields.
 */
package events;

/**
 * Carries extra data to the automatic audio test.
 */
public class PayloadEvent {
    public final Payload payload;

    public PayloadEvent(Payload payload) {
        this.payload = payload;
    }

    public static class Payload {
    }
}
