package nfc;

/**
 * Posted on the EventBus when a tag reaches the activity through foreground dispatch.
 */
public class NfcTagEvent {
}
