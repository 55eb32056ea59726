// Stand-in for a Google Mobile Ads SDK annotation: no network; see README.
package com.google.android.gms.internal;

/** Marks a class of the ad library; it means nothing at run time. */
public @interface ak {
}
