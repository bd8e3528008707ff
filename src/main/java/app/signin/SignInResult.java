/*
 * Parcelable sign-in outcome with a version code, an integer status code and an optional Intent,
 * written as tagged fields 1 to 3. getStatus maps the integer to one of two Status constants.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import com.obdadex.nsystest.model.Result;
import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class SignInResult extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<SignInResult> CREATOR = new SignInResultCreator();

    final int versionCode;
    private int statusCode;
    private Intent resolution;

    /**
     * Defaults to version 2, status code 0 and no Intent, so getStatus on a fresh instance returns
     * Status.g.
     */
    public SignInResult() {
        this(2, 0, null);
    }

    SignInResult(int versionCode, int statusCode, Intent resolution) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    @Override
    public final Status getStatus() {
        // Only 0 selects Status.g; any other code, for example 7 or -1, selects Status.k.
        return statusCode == 0
                ? com.google.android.gms.common.api.Status.g
                : com.google.android.gms.common.api.Status.k;
    }

    @Override
    public final void writeToParcel(Parcel out, int parcelableFlags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, VERSION_CODE, this.versionCode);
        SafeParcelWriter.writeInt(out, STATUS_CODE, statusCode);
        SafeParcelWriter.writeParcelable(out, RESOLUTION, resolution, parcelableFlags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }

    /**
     * These ids must match what SignInResultCreator reads.
     */
    private static final int VERSION_CODE = 0x01;
    private static final int STATUS_CODE = 0x02;
    private static final int RESOLUTION = 0x03;
}
