/*
 * Finds which segment of a SegmentedByteString holds a byte position by binary searching its
 * directory for pos + 1. binarySearchInts returns the matching index, or -(insertionPoint + 1)
 * when the key is absent.
 */
package app.buffer

import wa.SegmentedByteString

internal object SegmentUtil {
    // Index of the segment that holds the byte at [pos].
    fun segmentForPosition(segments: SegmentedByteString, pos: Int): Int {
        val i: Int = binarySearchInts(segments.directory(), pos + 1, 0, segments.segments().size)
        // A miss is turned back into its insertion point: with directory [3, 7] and key 5 the
        // search returns -2, and -2.inv() gives 1.
        return if (i < 0) i.inv() else i
    }

    fun binarySearchInts(a: IntArray, key: Int, fromIndex: Int, toIndex: Int): Int {
        var low = fromIndex
        var high = toIndex - 1

        while (low <= high) {
            val mid = (low + high) ushr 1
            val midVal = a[mid]

            if (midVal < key)
                low = mid + 1
            else if (midVal > key)
                high = mid - 1
            else
                return mid // key found
        }
        return -(low + 1)  // key not found.
    }
}
