/*
 * Carries a version code and two parcelable values across a Parcel. writeToParcel writes them as
 * tagged fields 1, 2 and 3 inside an object header. AuthResponseCreator reads them back by those
 * ids and passes them to the package-private constructor, and the getters return the two values
 * unchanged.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import e1.i0_2;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class AuthResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AuthResponse> CREATOR = new AuthResponseCreator();

    final int versionCode;
    private final b1.b_2 result;
    private final i0_2 payload;

    AuthResponse(int versionCode, b1.b_2 result, i0_2 payload) {
        this.versionCode = versionCode;
        this.result = result;
        this.payload = payload;
    }

    public final b1.b_2 getResult() {
        return result;
    }

    public final i0_2 getPayload() {
        return payload;
    }

    @Override
    public final void writeToParcel(Parcel out, int parcelableFlags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, VERSION_CODE, this.versionCode);
        SafeParcelWriter.writeParcelable(out, RESULT, this.result, parcelableFlags, false);
        SafeParcelWriter.writeParcelable(out, PAYLOAD, this.payload, parcelableFlags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    /**
     * These ids must equal the case labels in AuthResponseCreator; if one side changes alone, the
     * reader skips the field and leaves it at 0 or null.
     */
    private static final int VERSION_CODE = 0x01;
    private static final int RESULT = 0x02;
    private static final int PAYLOAD = 0x03;
}
