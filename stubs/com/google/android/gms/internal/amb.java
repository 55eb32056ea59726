// Stand-in for a Google Mobile Ads SDK binder interface: no network; see README.
package com.google.android.gms.internal;

import android.os.IInterface;

public interface amb extends IInterface {
}
