// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener: no network; see README.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    /**
     * Empty defaults here; the SDK's listener declares both without a body.
     */
    default void onInterstitialDisplayed(Ad ad) {
    }

    default void onInterstitialDismissed(Ad ad) {
    }
}
