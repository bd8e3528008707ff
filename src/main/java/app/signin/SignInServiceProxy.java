/*
 * Proxy over an IBinder for the sign-in service interface. sendRequest packs a ServiceResponse and
 * a callbacks object and sends them as transaction 12.
 */
package app.signin;

import android.os.IBinder;
import android.os.RemoteException;

import android.os.Parcel;

public final class SignInServiceProxy extends n1.a_2 {
    SignInServiceProxy(IBinder instance) {
        super(instance, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void sendRequest(ServiceResponse input, SignInCallbacks callbacks)
            throws RemoteException {
        Parcel data = i();
        n1.c_2.b(data, input);
        // The input is written before the callbacks, and the receiving side must read them in that
        // order.
        n1.c_2.c(data, callbacks);
        C(TRANSACTION_SEND_REQUEST, data);
    }

    private static final int TRANSACTION_SEND_REQUEST = 12;
}
