/*
 * IOException that carries the ErrorCode of a reset stream and names it in its message.
 */
package protocol.framing

import okhttp3.internal.http2.ErrorCode
import java.io.IOException

class StreamResetException(
    @JvmField val errorCode: ErrorCode
) : IOException("stream was reset: $errorCode")
