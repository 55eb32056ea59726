// Stand-in for the Facebook Audience Network SDK's AdSettings: no network; see README.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    /** Test devices change nothing here, as no request goes out. */
    public static void addTestDevice(String deviceHash) {
    }
}
