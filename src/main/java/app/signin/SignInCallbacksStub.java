/*
 * Receives incoming binder transactions for the callbacks interface named in the constructor, and
 * C dispatches them by code. Each handled code unparcels its arguments from data. Only an auth
 * response is passed on, to onAuthResponse from SignInCallbacks.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends n1.b_2 implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only code 8 is forwarded; the other callbacks are read and ignored.
    @Override protected final boolean C(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            // Arguments are still unparcelled in their parcel order even though the values are
            // dropped; for example, code 7 reads a status and then an account.
            case 3: {
                final b1.b_2 result = n1.c_2.a(data, b1.b_2.CREATOR);
                final SignInResult signInResult = n1.c_2.a(data, SignInResult.CREATOR);
                break;
            }
            case 4:
            case 6: {
                final Status status = n1.c_2.a(data, Status.CREATOR);
                break;
            }
            case 7: {
                final Status status = n1.c_2.a(data, Status.CREATOR);
                final GoogleSignInAccount account =
                        n1.c_2.a(data, GoogleSignInAccount.CREATOR);
                break;
            }
            case 8:
                this.onAuthResponse(n1.c_2.a(data, AuthResponse.CREATOR));
                break;
            case 9: {
                final ScopeListResponse scopes = n1.c_2.a(data, ScopeListResponse.CREATOR);
                break;
            }
            default:
                // Unrecognised codes return false and leave reply untouched.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
