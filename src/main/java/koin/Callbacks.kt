/*
 * Carries an optional onClose handler that takes a T; null means none.
 */
package koin

data class Callbacks<T>(val onClose: ((T) -> Unit)? = null)
