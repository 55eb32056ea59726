// Stand-in for the Google Mobile Ads SDK's creator of l: no network; see README.
package com.google.android.gms.ads.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.qu;

/** Reads back what l.writeToParcel wrote through qu; unknown field ids are skipped. */
public final class o implements Parcelable.Creator<l> {
    @Override
    public l createFromParcel(Parcel parcel) {
        if (parcel.readInt() != qu.OBJECT_HEADER) {
            throw new IllegalArgumentException("Expected an object header");
        }
        int length = parcel.readInt();
        int end = parcel.dataPosition() + length;
        boolean flag = false;
        IBinder binder = null;
        while (parcel.dataPosition() < end) {
            int id = parcel.readInt() & 0xFFFF;
            // The size always comes from its own int here, while the SDK's reader takes a short
            // size from the high 16 bits of the field header.
            int size = parcel.readInt();
            int start = parcel.dataPosition();
            if (id == 1) {
                flag = parcel.readInt() != 0;
            } else if (id == 2) {
                binder = parcel.readStrongBinder();
            }
            parcel.setDataPosition(start + size);
        }
        parcel.setDataPosition(end);
        return new l(flag, binder);
    }

    @Override
    public l[] newArray(int size) {
        return new l[size];
    }
}
