/*
 * Concrete SignInCallbacksStub with no overrides, so all behaviour is inherited.
 */
package app.signin;

public class DefaultSignInCallbacks extends SignInCallbacksStub {
}
