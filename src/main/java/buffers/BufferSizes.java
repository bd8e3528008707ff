/*
 * The array only selects the overload; its length and contents are never read.
 */
package buffers;

/**
 * Bytes per element of the arrays put into direct GL buffers.
 */
public final class BufferSizes {
    public static int bytesOf(float[] array) {
        return Float.BYTES;
    }

    public static int bytesOf(short[] array) {
        return Short.BYTES;
    }
}
