/*
 * Variance kinds whose toString gives the label passed to each constant instead of the constant's
 * name.
 */
package types;

public enum Variance {
    IN("in"),
    OUT("out"),
    INV("");

    private final String label;

    Variance(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
