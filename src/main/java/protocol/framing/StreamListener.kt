package protocol.framing

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/** Receives the events of individual streams. */
interface StreamListener {
    /** Called with the request headers of a stream. */
    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * Called with the response headers of a stream.
     *
     * @param last true if this is the last frame of the stream.
     */
    fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /**
     * Called when [byteCount] bytes of data of a stream are available in [source].
     *
     * @param last true if this is the last frame of the stream.
     */
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /** Called when the stream was reset. */
    fun onRstStream(streamId: Int, errorCode: ErrorCode)

    /**
     * NoOp is one shared instance and keeps no state between calls.
     */
    companion object {
        /** A stream listener that accepts every stream and skips all received data. */
        @JvmField
        val NoOp: StreamListener = NoOpStreamListener()

        // Returns true from every callback, so every stream and frame is accepted.
        private class NoOpStreamListener : StreamListener {
            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean {
                return true
            }

            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                // Consumes this frame's bytes so source is left just past them; byteCount is
                // widened to Long for skip.
                source.skip(byteCount.toLong())
                return true
            }

            // Resets need no action here.
            override fun onRstStream(streamId: Int, errorCode: ErrorCode) {}
        }
    }
}
