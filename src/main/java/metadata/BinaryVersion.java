/*
 * Holds a version as an int array, with CURRENT fixed at 1.0.7 and UNKNOWN having no components.
 * The nested reader decodes a version from a stream as a component count followed by that many
 * ints, read with DataInputStream, which is big-endian. isCompatible hands CURRENT to the
 * inherited check f.
 */
package metadata;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

public final class BinaryVersion extends u8.a_2 {
    public static final VersionReader READER = new VersionReader(null);
    public static final BinaryVersion CURRENT = new BinaryVersion(1, 0, 7);
    public static final BinaryVersion UNKNOWN = new BinaryVersion();

    public BinaryVersion(int... versionArray) {
        super(checkedCopy(versionArray));
    }

    /**
     * The array is copied, so later writes to the caller's array do not change this version.
     */
    private static int[] checkedCopy(int[] arr) {
        Intrinsics.checkNotNullParameter(arr, "numbers");
        return Arrays.copyOf(arr, arr.length);
    }

    public boolean isCompatible() {
        return f(CURRENT);
    }

    public static final class VersionReader {
        private VersionReader() {
            // intentionally empty
        }

        public VersionReader(DefaultConstructorMarker marker) {
            this();
        }

        public BinaryVersion read(InputStream stream) {
            try {
                Intrinsics.checkNotNullParameter(stream, "stream");

                DataInputStream data = new DataInputStream(stream);

                // 1..size where size = data.readInt()
                Iterable<Integer> range = new IntRange(1, data.readInt());

                // build list of ints in the same order (we consume from stream for each element)
                Collection<Integer> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                // The range values are discarded; the loop only makes sure exactly count ints are
                // consumed, in stream order.
                Iterator<Integer> it = range.iterator();
                while (it.hasNext()) {
                    ((IntIterator) it).nextInt();
                    list.add(data.readInt());
                }

                int[] array = CollectionsKt.toIntArray(list); // Collection<Integer> -> int[]
                // For example, the stream ints 3, 1, 0, 7 give the count 3 and the version 1.0.7.
                int[] array2 = Arrays.copyOf(array, array.length);

                return new BinaryVersion(array2);
            } catch (Throwable thrown) {
                // Checked exceptions such as EOFException on a truncated stream leave undeclared
                // and unwrapped.
                throw sneakyThrow(thrown);
            }
        }

        // rethrows the stream's checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
