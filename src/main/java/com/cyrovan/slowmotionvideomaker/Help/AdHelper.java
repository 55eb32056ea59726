/*
 * Reads one boolean from the shared ad preferences on each call, and nothing in this class ever
 * writes it.
 */
package com.cyrovan.slowmotionvideomaker.Help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells the screens whether to show ads at all. The flag lives in the "myprefadmob" preferences,
 * beside "displayad" and "whichAdFirst"; ads stay on unless it is set off.
 */
public class AdHelper {
    private static final String KEY_AD_ENABLED = "adEnabled";
    private final SharedPreferences prefs;

    public AdHelper(Context context) {
        // Opens the same preferences file as Utils, so both see the same keys.
        prefs = context.getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
    }

    public boolean isAdEnabled() {
        return prefs.getBoolean(KEY_AD_ENABLED, true);
    }
}
