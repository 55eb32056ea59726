// Stand-in for the Facebook Audience Network SDK's AdError: no network; see README.
package com.facebook.ads;

public class AdError {
    /**
     * No getErrorCode() here, unlike the SDK's AdError.
     */
    final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
