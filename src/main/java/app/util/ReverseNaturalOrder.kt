/*
 * Swaps the arguments to invert compareTo; reversed() returns NaturalOrder, so reversing twice
 * restores it.
 */
package app.util

internal object ReverseNaturalOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)
    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
