/*
 * Wraps a version code and one parcelable value, written as tagged fields 1 and 2 and read back by
 * ServiceResponseCreator.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import e1.g0_2;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class ServiceResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ServiceResponse> CREATOR = new ServiceResponseCreator();

    /**
     * These fields are package-private and have no getters, so only code in app.signin can read
     * them.
     */
    final int versionCode;
    final g0_2 connectionResult;

    ServiceResponse(int versionCode, g0_2 connectionResult) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
    }

    @Override
    public final void writeToParcel(Parcel out, int parcelableFlags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, VERSION_CODE, this.versionCode);
        SafeParcelWriter.writeParcelable(out, CONNECTION_RESULT, this.connectionResult,
                parcelableFlags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    /**
     * These ids must match the case labels in ServiceResponseCreator.
     */
    private static final int VERSION_CODE = 0x01;
    private static final int CONNECTION_RESULT = 0x02;
}
