package app.buffer

import wa.Buffer
import wa.Options
import wa.Segment
import wa.asUtf8ToByteArray

internal object BufferUtil {
    val hexDigitBytes: ByteArray = "0123456789abcdef".asUtf8ToByteArray()

    fun readUtf8Line(source: Buffer, newline: Long): String {
        // The newline > 0 check keeps getByte from reading before the start. Example: for "ab\r\n"
        // newline is 3, so 2 bytes "ab" are read and 2 are skipped.
        return if (newline > 0 && source.getByte(newline - 1) == '\r'.code.toByte()) {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = source.readUtf8(newline - 1)
            source.skip(2)
            result
        } else {
            // Read everything until '\n', then skip the '\n'.
            val result = source.readUtf8(newline)
            source.skip(1)
            result
        }
    }

    /**
     * Walks the options trie over the buffered bytes. Returns the index of the matched option, the
     * longest option that is a prefix of the data, -1 if nothing matched, or -2 when
     * [selectTruncated] is set and the data ran out before the trie did.
     */
    fun selectPrefix(source: Buffer, options: Options, selectTruncated: Boolean = false): Int {
        // An empty buffer has no bytes to match, so it counts as truncated when selectTruncated is
        // set.
        val head: Segment = source.head ?: return if (selectTruncated) -2 else -1

        var segment: Segment? = head
        var data: ByteArray = head.data
        var pos: Int = head.pos
        var limit: Int = head.limit

        val trie: IntArray = options.trie()
        var offset = 0
        var valueOffset = -1

        navigateTrie@ while (true) {
            // Each node begins with scanOrSelect, then prefixIndex. A negative value means scan
            // that many bytes; a positive value means select among that many bytes.
            val scanOrSelect: Int = trie[offset++]

            // Remember the longest option seen so far that is a prefix of the data.
            val prefixIndex: Int = trie[offset++]
            if (prefixIndex != -1) {
                valueOffset = prefixIndex
            }

            val nextStep: Int

            // We ran out of data. Exit the outer while loop.
            if (segment == null) break@navigateTrie

            if (scanOrSelect < 0) {
                // Scan: each following byte must equal the next trie entry.
                val scanByteLimit: Int = offset + scanOrSelect * -1
                while (true) {
                    // Masking makes the byte unsigned (0..255) so it can equal the trie entries.
                    val b: Int = data[pos++].toInt() and 0xff
                    if (b != trie[offset++]) return valueOffset

                    val scanComplete: Boolean = offset == scanByteLimit

                    // Move on to the next segment once this one is used up.
                    if (pos == limit) {
                        // Segments form a circular list; getting back to head means every buffered
                        // byte was used.
                        segment = segment!!.next!!
                        pos = segment.pos
                        data = segment.data
                        limit = segment.limit
                        if (segment === head) {
                            // The data ran out partway through a scan, so the result is reported
                            // as truncated (or as the longest prefix) below.
                            if (!scanComplete) break@navigateTrie
                            segment = null
                        }
                    }

                    if (scanComplete) {
                        nextStep = trie[offset]
                        break
                    }
                }
            } else {
                // Select: one byte picks one of several children.
                val b: Int = data[pos++].toInt() and 0xff
                // Child bytes sit at offset until selectLimit, and their steps sit scanOrSelect
                // entries later. Example: with 2 children, the bytes are at offset and offset+1
                // and the steps at offset+2 and offset+3.
                val selectLimit: Int = offset + scanOrSelect
                while (true) {
                    if (offset == selectLimit) return valueOffset

                    if (b == trie[offset]) {
                        nextStep = trie[offset + scanOrSelect]
                        break
                    }

                    offset++
                }

                // Move on to the next segment once this one is used up.
                if (pos == limit) {
                    segment = segment.next!!
                    pos = segment.pos
                    data = segment.data
                    limit = segment.limit
                    if (segment === head) {
                        segment = null
                    }
                }
            }

            // A non-negative step is a matched option; a negative one points to the next node.
            if (nextStep >= 0) return nextStep
            offset = -nextStep
        }

        // This is reached only when the data ended before the trie reached an option.
        if (selectTruncated) return -2
        return valueOffset
    }

}
