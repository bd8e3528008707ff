/*
 * Holds a list of scope strings and an account name. getStatus derives the status from the account
 * name alone, and writeToParcel writes both values as tagged parcel fields 1 and 2.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import com.obdadex.nsystest.model.Result;
import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

import java.util.List;

public final class ScopeListResponse extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<ScopeListResponse> CREATOR = new ScopeListResponseCreator();

    private final List<String> scopes;
    private final String accountName;

    public ScopeListResponse(List<String> scopes, String accountName) {
        this.scopes = scopes;
        this.accountName = accountName;
    }

    /**
     * The choice depends only on accountName: a non-null name gives Status.g and null gives
     * Status.k, whatever the scopes hold.
     */
    @Override public final Status getStatus() {
        return accountName != null
                ? Status.g
                : Status.k;
    }

    @Override public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeStringList(dest, SCOPES, this.scopes, false);
        SafeParcelWriter.writeString(dest, ACCOUNT_NAME, this.accountName, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }

    /**
     * Field ids used by writeToParcel; any reader of this parcel must use the same numbers.
     */
    private static final int SCOPES = 0x01;
    private static final int ACCOUNT_NAME = 0x02;
}
