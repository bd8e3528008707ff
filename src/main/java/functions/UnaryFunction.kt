package functions

/**
 * A Function whose invoke takes one argument and returns R.
 */
interface UnaryFunction<P1, R> : Function<R> {
    fun invoke(p1: P1): R
}
