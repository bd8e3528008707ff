/*
 * Reads a version header from the stream first. The metadata message is parsed only if that
 * version passes the compatibility check, using a registry filled with every metadata extension.
 * The stream is closed on both success and failure, so the caller gives up ownership of it.
 */
package metadata;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;

import messages.m_2;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.io.CloseableKt;

import z8.g_2;

public final class MetadataReaderKt {
    public static final Pair<m_2, BinaryVersion> readMetadata(InputStream stream) {
        Intrinsics.checkNotNullParameter(stream, "<this>");

        Pair result;
        try {
            BinaryVersion readVersion = BinaryVersion.READER.read(stream);

            m_2 readMessages;
            // An incompatible version still returns a pair, with a null message and the version
            // that was read, and the message bytes are left unparsed.
            if (readVersion.isCompatible()) {
                g_2 registry = g_2.d();
                MetadataExtensionRegistrar.registerAll(registry);

                readMessages = m_2.X(stream, registry);
            } else {
                readMessages = null;
            }

            result = TuplesKt.to(readMessages, readVersion);
        } catch (Throwable t) {
            try {
                // The original failure propagates unwrapped. closeFinally closes the stream and
                // attaches any close failure to it as a suppressed exception.
                throw sneakyThrow(t);
            } finally {
                // close the stream, attaching secondary failures to the original one
                CloseableKt.closeFinally(stream, t);
            }
        }
        // On success the stream is closed with no pending cause, so a close failure here is thrown
        // to the caller.
        CloseableKt.closeFinally(stream, null);
        return result;
    }

    // rethrows the parser's checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
