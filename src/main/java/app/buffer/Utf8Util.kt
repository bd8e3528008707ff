/*
 * Checks UTF-8 bytes and measures how many UTF-16 chars their leading code points take, alongside
 * small hex helpers. utf16Length forwards to a private decoder. The decoder runs through ASCII
 * bytes in a tight inner loop, then decodes one two-, three- or four-byte sequence chosen by the
 * lead byte's bit pattern, and repeats. It returns the running total once limit code points are
 * counted. It returns -1 for malformed, overlong, surrogate or out-of-range sequences and for
 * control characters other than '\n' and '\r'.
 */
package app.buffer

import wa.Buffer
import wa.ByteString

internal object Utf8Util {
    /**
     * Returns the UTF-16 length of the first [codePointCount] code points, or -1 on malformed input
     * or control characters other than '\n' and '\r'.
     */
    fun utf16Length(bytes: ByteArray, codePointCount: Int): Int {
        return utf16LengthOfCodePoints(bytes, codePointCount)
    }

    val hexDigits: CharArray =
        charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    @Suppress("NOTHING_TO_INLINE")
    inline fun writeToBuffer(commonWrite: ByteString, buffer: Buffer, offset: Int, byteCount: Int) {
        buffer.write(commonWrite.data(), offset, byteCount)
    }

    /**
     * Accepts lower- and upper-case digits, so 'b' and 'B' both give 11; any other character
     * throws rather than returning a sentinel.
     */
    internal fun parseHexDigit(c: Char): Int {
        return when (c) {
            in '0'..'9' -> c - '0'
            in 'a'..'f' -> c - 'a' + 10
            in 'A'..'F' -> c - 'A' + 10
            else -> throw IllegalArgumentException("Unexpected hex digit: $c")
        }
    }

    /**
     * Decodes up to [limit] code points and sums their UTF-16 length; returns -1 on malformed input.
     */
    private fun utf16LengthOfCodePoints(s: ByteArray, limit: Int): Int {
        var index = 0
        val end = s.size
        var utf16Size = 0
        var count = 0
        while (true) {
            // Fast path: ASCII
            while (index < end) {
                // Bytes are signed, so any byte with the high bit set is negative and ends the
                // ASCII run.
                val c = s[index].toInt()
                if (c < 0) break
                // count is compared before it is incremented, so decoding stops just before code
                // point limit + 1; for "ab\n" with limit 2 the result is 2.
                if (count++ == limit) return utf16Size
                // Rejects C0 controls other than newline and carriage return, plus DEL, since c
                // here is between 0 and 127.
                if ((c != '\n'.code && c != '\r'.code && (c in 0..31 || c in 127..159)) || c == 0xFFFD) {
                    return -1
                }
                utf16Size += if (c < 0x10000) 1 else 2
                index++
            }

            // Using up every byte means fewer than limit code points existed, so the whole length
            // is returned.
            if (index >= end) {
                break
            }

            // We shouldn't get a lone continuation byte and we shouldn't be at the end of the buffer.
            when {
                // A 110xxxxx lead byte sign-extends to an int whose arithmetic shift right by 5 is
                // -2; for 0xC3, -61 shr 5 = -2.
                s[index].toInt() shr 5 == -2 -> {
                    if (end <= index + 1) {
                        // Each error branch returns the total instead of -1 when limit code points
                        // were already counted, because the bad bytes lie past the measured
                        // prefix.
                        if (count == limit) return utf16Size
                        return -1
                    }
                    val byte1 = s[index + 1]
                    if ((byte1.toInt() and 0xc0) != 0x80) {
                        if (count == limit) return utf16Size
                        return -1
                    }
                    // The xor with 0xf80 cancels the sign-extension and marker bits: for é (C3
                    // A9), 0xFFFFFFA9 xor 0xFFFFF0C0 = 0xF69, and xor 0xF80 gives 0xE9.
                    val codePoint = (byte1.toInt() xor 0xf80 xor (s[index].toInt() shl 6))
                    // For example, C0 80 decodes to 0, which fits in one byte.
                    if (codePoint < 0x80) {
                        if (count == limit) return utf16Size
                        return -1 // Reject overlong encoding.
                    }
                    if (count++ == limit) return utf16Size
                    if ((codePoint != '\n'.code && codePoint != '\r'.code &&
                            (codePoint in 0..31 || codePoint in 127..159)) || codePoint == 0xFFFD
                    ) {
                        return -1
                    }
                    utf16Size += if (codePoint < 0x10000) 1 else 2
                    index += 2
                }

                // 1110xxxx lead bytes give -2 when shifted right by 4.
                s[index].toInt() shr 4 == -2 -> {
                    if (end <= index + 2) {
                        if (count == limit) return utf16Size
                        return -1
                    }
                    val byte1 = s[index + 1]
                    if ((byte1.toInt() and 0xc0) != 0x80) {
                        if (count == limit) return utf16Size
                        return -1
                    }
                    val byte2 = s[index + 2]
                    if ((byte2.toInt() and 0xc0) != 0x80) {
                        if (count == limit) return utf16Size
                        return -1
                    }
                    val codePoint =
                        (byte2.toInt() xor -0x1e080 xor (byte1.toInt() shl 6) xor (s[index].toInt() shl 12))
                    if (codePoint < 0x800) {
                        if (count == limit) return utf16Size
                        return -1 // Reject overlong encoding.
                    }
                    // Values D800 to DFFF are UTF-16 surrogate halves and are not valid code
                    // points on their own.
                    if (codePoint in 0xd800..0xdfff) {
                        if (count == limit) return utf16Size
                        return -1 // Reject partial surrogates.
                    }
                    if (count++ == limit) return utf16Size
                    if ((codePoint != '\n'.code && codePoint != '\r'.code &&
                            (codePoint in 0..31 || codePoint in 127..159)) || codePoint == 0xFFFD
                    ) {
                        return -1
                    }
                    // After the checks above, three-byte values are below 0x10000, so each one
                    // adds a single UTF-16 unit.
                    utf16Size += if (codePoint < 0x10000) 1 else 2
                    index += 3
                }

                // 11110xxx lead bytes give -2 when shifted right by 3; bytes F8 to FF give -1 and
                // fall to the else branch.
                s[index].toInt() shr 3 == -2 -> {
                    if (end <= index + 3) {
                        if (count == limit) return utf16Size
                        return -1
                    }
                    val byte1 = s[index + 1]
                    if ((byte1.toInt() and 0xc0) != 0x80) {
                        if (count == limit) return utf16Size
                        return -1
                    }
                    val byte2 = s[index + 2]
                    if ((byte2.toInt() and 0xc0) != 0x80) {
                        if (count == limit) return utf16Size
                        return -1
                    }
                    val byte3 = s[index + 3]
                    if ((byte3.toInt() and 0xc0) != 0x80) {
                        if (count == limit) return utf16Size
                        return -1
                    }
                    val codePoint = (
                            byte3.toInt() xor 0x381f80 xor (byte2.toInt() shl 6) xor
                                    (byte1.toInt() shl 12) xor (s[index].toInt() shl 18))
                    if (codePoint > 0x10ffff) {
                        if (count == limit) return utf16Size
                        return -1 // Reject code points larger than the Unicode maximum.
                    }
                    if (codePoint in 0xd800..0xdfff) {
                        if (count == limit) return utf16Size
                        return -1 // Reject partial surrogates.
                    }
                    if (codePoint < 0x10000) {
                        if (count == limit) return utf16Size
                        return -1 // Reject overlong encoding.
                    }
                    if (count++ == limit) return utf16Size
                    if ((codePoint != '\n'.code && codePoint != '\r'.code &&
                            (codePoint in 0..31 || codePoint in 127..159)) || codePoint == 0xFFFD
                    ) {
                        return -1
                    }
                    // Every four-byte code point that gets here is at least 0x10000 and so takes a
                    // surrogate pair, which is two units.
                    utf16Size += if (codePoint < 0x10000) 1 else 2
                    index += 4
                }

                else -> {
                    // Reached for a lone 10xxxxxx continuation byte, whose shifts all give -3 or
                    // lower, and for lead bytes F8 to FF.
                    if (count == limit) return utf16Size
                    return -1
                }
            }
        }

        return utf16Size
    }

}
