// Stand-in for the Google Mobile Ads SDK's AdRequest: no network; see README.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /** Test devices change nothing here, as no request goes out. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        /**
         * Keeps nothing the builder was given, unlike the SDK's AdRequest.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
