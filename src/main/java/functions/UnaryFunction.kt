package functions

import callback.Callback

/**
 * A Callback whose invoke takes one argument and returns R.
 */
interface UnaryFunction<P1, R> : Callback<R> {
    fun invoke(p1: P1): R
}
