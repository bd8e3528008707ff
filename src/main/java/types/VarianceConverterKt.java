package types;

import i7.k_2;

import types.aliases.w1_2;

public final class VarianceConverterKt {
    public static final Variance toVariance(w1_2 variance) {
        k_2.f(variance, "<this>");

        Variance result;
        // Each w1_2 constant maps to exactly one Variance; any other value throws v6.l_2.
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
            default:
                throw new v6.l_2();
        }

        return result;
    }
}
