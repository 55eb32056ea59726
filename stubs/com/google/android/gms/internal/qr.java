// Stand-in for the Google Mobile Ads SDK's parcelable base: no network; see README.
package com.google.android.gms.internal;

import android.os.Parcelable;

public abstract class qr implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
