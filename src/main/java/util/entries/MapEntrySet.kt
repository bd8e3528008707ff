/*
 * A mutable set of map entries whose membership test is delegated to subclasses through
 * matchesEntry.
 */
package util.entries

abstract class MapEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {

    abstract fun matchesEntry(entry: Map.Entry<K, V>): Boolean

    abstract override fun remove(element: E): Boolean

    final override fun contains(element: E): Boolean {
        return matchesEntry(element)
    }
}
