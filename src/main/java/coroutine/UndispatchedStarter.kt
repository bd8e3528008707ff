/*
 * Runs suspend blocks on the calling thread without dispatch, up to their first suspension.
 * startUndispatched hands the result or failure to a completion; startUndispatchedOrReturn
 * completes a ScopeCoroutine and returns the value directly.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

fun <R, T> (suspend R.() -> T).startUndispatched(receiver: R, completion: Continuation<T>) {
	val actualCompletion = probeCoroutineCreated(completion)
	var result: Any? = null
	try {
		val context = completion.context
		// The completion context's thread-local elements are installed for the synchronous part
		// only and restored in finally, even when the block throws.
		val oldValue = updateThreadContext(context, null)
		try {
			result = startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
		} finally {
			restoreThreadContext(context, oldValue)
		}
	} catch (e: Throwable) {
		actualCompletion.resumeWith(Result.failure(e))
		return
	}
	// A suspended block will resume the completion itself later, so nothing is delivered here.
	if (result === COROUTINE_SUSPENDED) return
	actualCompletion.resumeWith(Result.success(result as T) as Result<T>)
}


/**
 * Runs [block] in this scope without dispatching.
 * Returns the unboxed result, or [COROUTINE_SUSPENDED] when the block or its children are not done yet;
 * a failure of the block is rethrown.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
	var result: Any? = null
	result = try {
		block.startCoroutineUninterceptedOrReturn(receiver, this)
	} catch (e: Throwable) {
		// A throwing block becomes CompletedExceptionally, so it passes through makeCompletingOnce
		// like a normal result.
		CompletedExceptionally(e)
	}
	if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
	val state = makeCompletingOnce(result)
	if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
	if (state is CompletedExceptionally) throw state.cause
	return state.unboxState()
}
