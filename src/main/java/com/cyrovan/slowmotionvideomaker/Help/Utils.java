/*
 * Wraps the shared ad preferences. Four getters return the stored unit ids, four record methods
 * stamp the current time under a per-ad key, and two checks tell whether a banner may be clicked.
 * The interstitial click times are stored, but no method here reads them back.
 */
package com.cyrovan.slowmotionvideomaker.Help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad unit ids and the banner click guard, kept in the "myprefadmob" preferences. An id is null
 * when it is not set. Each record stores the time of the click; a network's banner may be clicked
 * again once 24 hours have passed since its last recorded click.
 */
public class Utils {
    private static final String KEY_ADMOB_BANNER = "admobBannerId";
    private static final String KEY_ADMOB_INTERSTITIAL = "admobInterstitialId";
    private static final String KEY_FB_BANNER = "fbBannerId";
    private static final String KEY_FB_INTERSTITIAL = "fbInterstitialId";
    private static final String KEY_ADMOB_BANNER_CLICK = "admobBannerClick";
    private static final String KEY_FB_BANNER_CLICK = "fbBannerClick";
    private static final String KEY_ADMOB_INTERSTITIAL_CLICK = "admobInterstitialClick";
    private static final String KEY_FB_INTERSTITIAL_CLICK = "fbInterstitialClick";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix makes the product be worked out in long.
     */
    private static final long CLICK_INTERVAL = 24L * 60 * 60 * 1000;

    private final SharedPreferences prefs;

    public Utils(Context context) {
        prefs = context.getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
    }

    public String getAdmobBannerId() {
        // A missing id gives null, which callers must handle.
        return prefs.getString(KEY_ADMOB_BANNER, null);
    }

    public String getAdmobInterstitialId() {
        return prefs.getString(KEY_ADMOB_INTERSTITIAL, null);
    }

    public String getFbBannerId() {
        return prefs.getString(KEY_FB_BANNER, null);
    }

    public String getFbInterstitialId() {
        return prefs.getString(KEY_FB_INTERSTITIAL, null);
    }

    public void recordAdmobBannerClick() {
        recordClick(KEY_ADMOB_BANNER_CLICK);
    }

    public void recordFbBannerClick() {
        recordClick(KEY_FB_BANNER_CLICK);
    }

    public void recordAdmobInterstitialClick() {
        recordClick(KEY_ADMOB_INTERSTITIAL_CLICK);
    }

    public void recordFbInterstitialClick() {
        recordClick(KEY_FB_INTERSTITIAL_CLICK);
    }

    public boolean canClickAdmobBanner() {
        return canClick(KEY_ADMOB_BANNER_CLICK);
    }

    public boolean canClickFbBanner() {
        return canClick(KEY_FB_BANNER_CLICK);
    }

    private void recordClick(String key) {
        // apply saves in the background, but a later read from the same preferences sees the new
        // value at once.
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private boolean canClick(String key) {
        // A key never written means no recorded click, so the banner may be clicked.
        if (!prefs.contains(key)) {
            return true;
        }
        // The gap may equal the interval exactly and still pass. A click 23 hours ago gives false,
        // and one 25 hours ago gives true. A stored time in the future gives a negative gap, and
        // so false.
        return System.currentTimeMillis() - prefs.getLong(key, 0) >= CLICK_INTERVAL;
    }
}
