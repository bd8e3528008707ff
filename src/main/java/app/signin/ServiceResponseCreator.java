/*
 * Reads a ServiceResponse back from a Parcel. It loops over tagged fields up to the header's end
 * offset and dispatches on each field id.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import e1.g0_2;

import safeparcel.SafeParcelReader;

public final class ServiceResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int versionCode = 0x0;
        g0_2 connectionResult = null;

        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Ids other than 1 and 2 are skipped, so a parcel that carries extra fields still
            // parses. Absent fields stay 0 or null.
            switch (fieldId) {
            default:
                SafeParcelReader.skipUnknownField(in, header);
                break;
            case 1:
                versionCode = SafeParcelReader.readInt(in, header);
                break;
            case 2:
                connectionResult = SafeParcelReader.createParcelable(
                        in, header, g0_2.CREATOR);
                break;
            }
        }
        // Confirms the loop stopped exactly at end before the object is built.
        SafeParcelReader.ensureAtEnd(in, end);
        return new ServiceResponse(versionCode, connectionResult);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ServiceResponse[size];
    }
}
