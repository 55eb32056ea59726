// Stand-in for the Facebook Audience Network SDK's AdListener: no network; see README.
package com.facebook.ads;

/**
 * The ads call the full names; each full name's body calls its short name, so an override of
 * either is reached.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    default void onAdLoaded(Ad ad) {
        a(ad);
    }

    default void a(Ad ad) {
    }

    default void onAdClicked(Ad ad) {
        b(ad);
    }

    default void b(Ad ad) {
    }

    default void onLoggingImpression(Ad ad) {
        c(ad);
    }

    default void c(Ad ad) {
    }
}
