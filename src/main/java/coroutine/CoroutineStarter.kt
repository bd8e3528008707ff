/*
 * Starts a suspend block, or resumes a continuation, through its dispatcher with cancellable
 * resumption. A failure while starting completes the given completion with that exception and is
 * rethrown to the caller.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Rethrows after resuming, so the caller also sees the failure.
 */
private fun resumeWithException(continuation: Continuation<*>, e: Throwable) {
	continuation.resumeWith(Result.failure(e))
	throw e
}

internal fun <R, T> (suspend R.() -> T).startCancellable(
	receiver: R,
	completion: Continuation<T>,
	onCancellation: ((Throwable) -> Unit)? = null,
) {
	try {
		createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith<Unit>(Result.success(Unit), onCancellation)
	} catch (e: Throwable) {
		resumeWithException(completion, e)
	}
}

internal fun resumeCancellable(continuation: Continuation<Unit>, completion: Continuation<*>) {
	try {
		continuation.intercepted().resumeCancellableWith<Unit>(Result.success(Unit))
	} catch (e: Throwable) {
		resumeWithException(completion, e)
	}
}
