/*
 * Declares a final Callback implementation with no members of its own.
 */
package callbacks;

import listeners.Callback;

public final class EmptyCallback implements Callback {
}
