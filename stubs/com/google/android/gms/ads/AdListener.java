// Stand-in for the Google Mobile Ads SDK's AdListener: no network; see README.
package com.google.android.gms.ads;

/**
 * The ads call the full names (and d() for a click); each full name's body calls its short name,
 * so an override of either is reached.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
        b();
    }

    public void b() {
    }

    public void onAdClosed() {
        c();
    }

    public void c() {
    }

    /** The ad was clicked. */
    public void d() {
    }
}
