/*
 * Exception subclass that carries an IllegalAccessException as its cause.
 */
package app.error

class RecorderFailure(
    cause: IllegalAccessException
) : Exception(cause) {
}
