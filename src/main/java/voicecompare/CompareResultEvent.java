/*
 * Immutable event naming the comparison test and whether it passed.
 */
package voicecompare;

/**
 * Posted when a voice comparison test is answered.
 */
public class CompareResultEvent {
    public final String name;
    public final boolean passed;

    public CompareResultEvent(String name, boolean passed) {
        this.name = name;
        this.passed = passed;
    }

    /**
     * Returns the same value as the public field.
     */
    public boolean isPassed() {
        return passed;
    }
}
