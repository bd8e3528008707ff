/*
 * Converts a w1_2 value to Variance. A null argument fails in the Kotlin parameter check under the
 * name <this>, before the switch is reached.
 */
package types;

import kotlin.jvm.internal.Intrinsics;

import types.aliases.w1_2;

public final class VarianceConverterKt {
    public static final Variance toVariance(w1_2 variance) {
        Intrinsics.checkNotNullParameter(variance, "<this>");

        Variance result;
        // Each w1_2 constant maps to exactly one Variance; any other value throws NoWhenBranchMatchedException.
        switch (variance) {
            case INVARIANT:
                result = Variance.INV;
                break;
            case IN_VARIANCE:
                result = Variance.IN;
                break;
            case OUT_VARIANCE:
                result = Variance.OUT;
                break;
            // A constant added to w1_2 later but not listed here would end up in this branch at
            // runtime.
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }

        return result;
    }
}
