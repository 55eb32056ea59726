/*
 * Holds a boolean and, when a binder is given, an amb made from it by amc.a; a null binder leaves
 * b null. writeToParcel passes the boolean as id 1 and the binder (or null) as id 2, between the
 * opening qu.a call and the closing qu.a call with its returned header.
 */
package com.google.android.gms.ads.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ak;
import com.google.android.gms.internal.amb;
import com.google.android.gms.internal.amc;
import com.google.android.gms.internal.qr;
import com.google.android.gms.internal.qu;

@ak
public final class l extends qr {
    public static final Parcelable.Creator<l> CREATOR = new o();
    private final boolean a;
    private final amb b;

    l(boolean value, IBinder binder) {
        this.a = value;
        if (binder == null) {
            b = null;
        } else {
            b = amc.a(binder);
        }
    }

    public final boolean a() {
        return a;
    }

    public final amb b() {
        return b;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = qu.a(parcel);
        qu.a(parcel, 1, a());
        qu.a(parcel, 2, b == null ? null : b.asBinder(), false);
        qu.a(parcel, header);
    }
}
