package events;

/**
 * Posted on the EventBus once the server has accepted the results.
 */
public class ResultsSentEvent {
}
