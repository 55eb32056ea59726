// Stand-in for the Facebook Audience Network SDK's Ad: no network; see README.
package com.facebook.ads;

/** What the listeners are told about: an AdView or an InterstitialAd. */
public interface Ad {
}
