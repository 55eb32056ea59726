// Stand-in for the Google Mobile Ads SDK's parcel writer: no network; see README.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Writes an object as: the int OBJECT_HEADER, the int length of what follows, then its fields.
 * A field is: an int header (the field id in the low 16 bits), the int length of its value,
 * then the value. A boolean is an int 0 or 1; a binder is a strong binder.
 */
public final class qu {
    public static final int OBJECT_HEADER = 0x4F45;

    private qu() {
    }

    /** Opens an object; returns the position of its length, for a(Parcel, int). */
    public static int a(Parcel parcel) {
        parcel.writeInt(OBJECT_HEADER);
        return openLength(parcel);
    }

    public static void a(Parcel parcel, int id, boolean value) {
        parcel.writeInt(id & 0xFFFF);
        // The length is always written as its own int, while the SDK's writer packs a short length
        // like this one into the high 16 bits of the field header.
        parcel.writeInt(4);
        parcel.writeInt(value ? 1 : 0);
    }

    /** A null binder is left out unless writeNull, then written as a null binder. */
    public static void a(Parcel parcel, int id, IBinder binder, boolean writeNull) {
        if (binder == null && !writeNull) {
            return;
        }
        parcel.writeInt(id & 0xFFFF);
        int length = openLength(parcel);
        parcel.writeStrongBinder(binder);
        closeLength(parcel, length);
    }

    /** Closes the object opened at header by writing its length. */
    public static void a(Parcel parcel, int header) {
        closeLength(parcel, header);
    }

    private static int openLength(Parcel parcel) {
        int position = parcel.dataPosition();
        parcel.writeInt(0);
        return position;
    }

    private static void closeLength(Parcel parcel, int position) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(position);
        parcel.writeInt(end - position - 4);
        parcel.setDataPosition(end);
    }
}
