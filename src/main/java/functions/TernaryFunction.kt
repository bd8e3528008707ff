package functions

import callback.Callback

/**
 * A Callback whose invoke takes three arguments and returns R.
 */
interface TernaryFunction<P1, P2, P3, R> : Callback<R> {
    fun invoke(p1: P1, p2: P2, p3: P3): R
}
