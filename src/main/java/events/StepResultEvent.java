/*
 * Immutable event telling subscribers whether the step just run passed.
 */
package events;

/**
 * Posted after each step of the automatic audio test.
 */
public class StepResultEvent {
    public final boolean passed;

    public StepResultEvent(boolean passed) {
        this.passed = passed;
    }
}
