// Stand-in for the Facebook Audience Network SDK's AdSize: no network; see README.
package com.facebook.ads;

public final class AdSize {
    /** The banner: full width, 50 high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    /**
     * No getWidth() or getHeight() here, unlike the SDK's AdSize.
     */
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
