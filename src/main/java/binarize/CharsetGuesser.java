/*
 * Guesses a charset name for decoded barcode bytes, returning the character set from the decode
 * hints when one is given. Otherwise a single pass runs three validators side by side, for UTF-8,
 * ISO-8859-1 and Shift_JIS, each dropping out on its first impossible byte and gathering counts of
 * multibyte characters and runs; the pass ends early once all three have failed. The choice
 * prefers UTF-8 with a BOM or multibyte characters, then Shift_JIS on strong evidence or a
 * Japanese platform default, and falls back to the platform default charset when no validator
 * survives.
 */
package binarize;

import com.google.zxing.DecodeHintType;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * デコード結果のバイト列から文字型を推定します。
 */

public final class CharsetGuesser {

    /**
     * Both values are fixed at class load; a default of Shift_JIS or EUC-JP tips ambiguous input
     * toward SJIS.
     */
    private static final String defaultCharset = Charset.defaultCharset().name();
    private static final boolean isShiftJisOrEucJp =
            "Shift_JIS".equalsIgnoreCase(defaultCharset) || "EUC-JP".equalsIgnoreCase(defaultCharset);

    /**
     * コード文字型推定処理
     * @param rawBytes デコード後コードのバイト配列
     * @param hints デコードヒント
     * @return コード文字型文字列
     */
    public static String guessEncoding(byte[] rawBytes, Map<DecodeHintType,?> hints) {
        // まず、文字型がヒントで設定されているかどうかを確認します。設定されていれば直接返します
        if (hints != null) {
            DecodeHintType key = DecodeHintType.CHARACTER_SET;
            if (hints.containsKey(key)) {
                // The hint value is returned through toString without checking it against the
                // bytes.
                return hints.get(key).toString();
            }
        }
        // ヒントがなければ、バイト列から文字型を推定します
        int length = rawBytes.length;
        boolean canBeISO88591 = true;
        boolean canBeShiftJIS = true;
        boolean canBeUTF8 = true;
        int utf8BytesLeft = 0;
        int sjisBytesLeft = 0;
        // 0xA1-0xDF の1バイト文字の数と、その連続数
        int sjisFirstCharacterCount = 0;
        int sjisFirstCharLength = 0;
        int sjisMaxFirstCharLength = 0;
        // 2バイト文字の連続数
        int sjisDoubleByteLength = 0;
        int sjisMaxDoubleByteLength = 0;
        // ISO-8859-1 の 0xA0 以上の記号などの数
        int isoHighCharacterCount = 0;
        // The BOM counts only when more than three bytes are present, so input made of just the
        // three BOM bytes does not qualify through this test.
        boolean utf8bom = rawBytes.length > 3 &&
                rawBytes[0] == (byte) 0xEF &&
                rawBytes[1] == (byte) 0xBB &&
                rawBytes[2] == (byte) 0xBF;
        int utf8TwoBytesCount = 0;
        int utf8ThreeBytesCount = 0;
        int utf8FourBytesCount = 0;

        for (int i = 0;
             i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8);
             i++) {
            // Masking maps the signed byte to 0 to 255.
            int value = rawBytes[i] & 0xFF;

            // UTF-8としてデコードできるかどうかをチェックする
            if (canBeUTF8) {
                if (utf8BytesLeft > 0) {
                    if ((value & 0x80) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft--;
                    }
                } else if ((value & 0x80) != 0) {
                    // Lead byte bits pick the sequence length: 110xxxxx expects one more byte,
                    // 1110xxxx two, 11110xxx three, while 10xxxxxx as a lead or 11111xxx is
                    // rejected. Continuation bytes are checked only for the high bit. Example: C3
                    // A9 counts one two-byte character and leaves nothing pending.
                    if ((value & 0x40) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft++;
                        if ((value & 0x20) == 0) {
                            utf8TwoBytesCount++;
                        } else {
                            utf8BytesLeft++;
                            if ((value & 0x10) == 0) {
                                utf8ThreeBytesCount++;
                            } else {
                                utf8BytesLeft++;
                                if ((value & 0x08) == 0) {
                                    utf8FourBytesCount++;
                                }
                                else canBeUTF8 =false;
                            }
                        }
                    }
                }
            }

            // ISO-8859-1としてデコードできるかどうかをチェックする
            if (canBeISO88591) {
                // 0x80 to 0x9F are control codes in ISO-8859-1 and rule it out; 0xA0 to 0xBF, 0xD7
                // and 0xF7 are counted as symbol bytes for the tie-break below.
                if (value > 0x7F && value < 0xA0) {
                    canBeISO88591 = false;
                } else if (value > 0x9F && (value < 0xC0 || value == 0xD7 || value == 0xF7)) {
                    isoHighCharacterCount++;
                }
            }

            // Shift_JISとしてデコードできるかどうかをチェックする
            if (canBeShiftJIS) {
                if (sjisBytesLeft > 0) {
                    // Shift_JIS trail bytes must lie in 0x40 to 0xFC and must not be 0x7F.
                    if ((value < 0x40) || (value == 0x7F) || (value > 0xFC)) {
                        canBeShiftJIS = false;
                    }else {
                        sjisBytesLeft--;
                    }
                } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
                    // 0x80, 0xA0 and any byte from 0xF0 up cannot start a Shift_JIS character.
                    canBeShiftJIS = false;
                } else if (value > 0xA0 && value < 0xE0) {
                    // 0xA1 to 0xDF are single-byte half-width katakana in Shift_JIS; their total
                    // and longest run are tracked, and a run of them ends any double-byte run.
                    sjisFirstCharacterCount++;
                    sjisDoubleByteLength = 0;
                    sjisFirstCharLength++;
                    if (sjisFirstCharLength > sjisMaxFirstCharLength) {
                        sjisMaxFirstCharLength = sjisFirstCharLength;
                    }
                } else if (value > 0x7F) {
                    // Remaining high bytes, 0x81 to 0x9F and 0xE0 to 0xEF, start a two-byte
                    // character.
                    sjisBytesLeft++;
                    sjisFirstCharLength = 0;
                    sjisDoubleByteLength++;
                    if (sjisDoubleByteLength > sjisMaxDoubleByteLength) {
                        sjisMaxDoubleByteLength = sjisDoubleByteLength;
                    }
                } else {
                    // 連続する文字コードおよびマルチバイト文字コードの計測をリセットする
                    sjisFirstCharLength = 0;
                    sjisDoubleByteLength = 0;
                }
            }
        }

        // A sequence cut off at the end disqualifies that encoding.
        if (canBeUTF8 && utf8BytesLeft > 0) {
            canBeUTF8 = false;
        }
        if (canBeShiftJIS && sjisBytesLeft > 0) {
            canBeShiftJIS = false;
        }

        // BOMまたはマルチバイト文字があればUTF-8とします
        if (canBeUTF8 && (utf8bom || utf8TwoBytesCount + utf8ThreeBytesCount + utf8FourBytesCount > 0)) {
            return "UTF8";
            // プラットフォームの既定がShift_JIS/EUC-JPであるか、連続する文字が多ければShift_JISとします
        } else if (canBeShiftJIS && (isShiftJisOrEucJp || sjisMaxFirstCharLength >= 3 || sjisMaxDoubleByteLength >= 3)) {
            return "SJIS";
            // どちらとしても解釈できる場合は、文字の出現数で判断します
        } else if (canBeISO88591 && canBeShiftJIS) {
            // Tie-break between ISO-8859-1 and Shift_JIS: exactly two half-width katakana in one
            // run, or symbol bytes making up at least a tenth of the input, choose SJIS. With a
            // non-Japanese default, plain ASCII ABC gives 0*10 >= 3 false and so ISO8859_1, while
            // empty input gives 0 >= 0 and so SJIS.
            return (sjisMaxFirstCharLength == 2 && sjisFirstCharacterCount == 2) || isoHighCharacterCount * 10 >= length
                    ? "SJIS"
                    : "ISO8859_1";
            // or fall back to ISO-8859-1
        } else if (canBeISO88591) {
            return "ISO8859_1";
        } else if (canBeShiftJIS) {
            return "SJIS";
        } else if (canBeUTF8) {
            return "UTF8";
        }
        // Otherwise, we take a wild guess with platform encoding
        return defaultCharset;
    }
}
