/*
 * Three parenthesization modes, each holding two flags: whether arguments are parenthesized, and
 * whether they always are. The mask constructor forces flags to false by bit. NO_ARGUMENTS passes
 * mask 3, so both flags become false. UNLESS_EMPTY passes mask 2, which clears only the second
 * flag and gives (true, false). ALWAYS_PARENTHESIZED sets both flags to true directly.
 */
package rendering;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ParenthesizationMode {
    NO_ARGUMENTS(false, false, 3, null),
    UNLESS_EMPTY(true, false, 2, null),
    ALWAYS_PARENTHESIZED(true, true);

    private final boolean parenthesized;
    private final boolean alwaysParenthesized;

    private ParenthesizationMode(boolean parenthesized, boolean alwaysParenthesized) {
        this.parenthesized = parenthesized;
        this.alwaysParenthesized = alwaysParenthesized;
    }

    // Default-argument form: a set bit in the mask replaces the matching flag with false
    ParenthesizationMode(boolean parenthesized, boolean alwaysParenthesized, int defaultsMask, DefaultConstructorMarker marker) {
        // The marker argument only selects this overload; the constants pass null for it.
        this((defaultsMask & 1) != 0 ? false : parenthesized, (defaultsMask & 2) != 0 ? false : alwaysParenthesized);
    }

    public final boolean getParenthesized() {
        return this.parenthesized;
    }

    public final boolean getAlwaysParenthesized() {
        return this.alwaysParenthesized;
    }
}
