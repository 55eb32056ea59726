// Stand-in for the Facebook Audience Network SDK's AdListener: no network; see README.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    /**
     * Empty defaults here, unlike the SDK, where every method must be implemented.
     */
    default void onAdLoaded(Ad ad) {
    }

    default void onAdClicked(Ad ad) {
    }

    default void onLoggingImpression(Ad ad) {
    }
}
