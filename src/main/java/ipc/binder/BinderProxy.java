/*
 * Wraps a remote IBinder together with an interface descriptor so that subclasses can make calls
 * on it. A call starts with newRequestParcel, which writes the descriptor token first. It is then
 * sent with transactAndRead, which waits for a reply and surfaces any exception the remote side
 * reported, or with transactOneway, which sends without a reply. Both send methods recycle the
 * request parcel, so the caller must not touch it afterwards.
 */
package ipc.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    protected final void transactAndRead(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, parcel, reply, 0);
            // Throws if the remote side wrote an exception into the reply, so a failed call does
            // not return normally.
            reply.readException();
        } finally {
            // Recycled in finally, so both parcels go back to the pool even when transact or
            // readException throws.
            parcel.recycle();
            reply.recycle();
        }
    }

    protected final void transactOneway(int code, Parcel parcel) {
        try {
            try {
                remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
            } finally {
                parcel.recycle();
            }
        } catch (Throwable thrown) {
            // IBinder.transact declares the checked RemoteException, and it is rethrown here
            // unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
