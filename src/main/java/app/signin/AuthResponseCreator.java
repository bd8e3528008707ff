/*
 * Rebuilds an AuthResponse from a Parcel by walking tagged fields until the end offset given by
 * the object header.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import e1.i0_2;

import safeparcel.SafeParcelReader;

public final class AuthResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // end is the parcel position where this object's fields stop, and the loop below must not
        // read past it.
        int end = SafeParcelReader.validateObjectHeader(in);
        int versionCode = 0x0;
        b1.b_2 result = null;
        i0_2 payload = null;

        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Fields may arrive in any order. A field missing from the parcel keeps its default;
            // for example, payload stays null if id 3 is absent.
            switch (fieldId) {
            default:
                SafeParcelReader.skipUnknownField(in, header);
                break;
            case 1:
                versionCode = SafeParcelReader.readInt(in, header);
                break;
            case 2:
                result = SafeParcelReader.createParcelable(in, header, b1.b_2.CREATOR);
                break;
            case 3:
                payload = SafeParcelReader.createParcelable(in, header, i0_2.CREATOR);
                break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new AuthResponse(versionCode, result, payload);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthResponse[size];
    }
}
