package metadata;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;

import messages.m_2;

import v6.n_2;
import v6.t_2;

import z8.g_2;

public final class MetadataReaderKt {
    /**
     * Returns the messages paired with the version; the stream is closed on success and on
     * failure.
     */
    public static final n_2<m_2, BinaryVersion> readMetadata(InputStream stream) {
        Intrinsics.checkNotNullParameter(stream, "<this>");

        n_2 result;
        try {
            BinaryVersion readVersion = BinaryVersion.READER.read(stream);

            m_2 readMessages;
            // For an incompatible version the body is not parsed and the messages come back as
            // null.
            if (readVersion.isCompatible()) {
                g_2 registry = g_2.d();
                MetadataExtensionRegistrar.registerAll(registry);

                readMessages = m_2.X(stream, registry);
            } else {
                readMessages = null;
            }

            result = t_2.a(readMessages, readVersion);
        } catch (Throwable t) {
            try {
                throw sneakyThrow(t);
            } finally {
                // close the stream, attaching secondary failures to the original one
                f7.b_2.a(stream, t);
            }
        }
        // The success path closes with no primary failure to attach to.
        f7.b_2.a(stream, null);
        return result;
    }

    // rethrows the parser's checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
