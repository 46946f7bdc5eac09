/*
 * Stand-in for the ad network's SDK (not the real one): only the members that the app calls.
 * No ad is ever fetched or shown here; the project README names it.
 */
package com.facebook.ads;

/**
 * Carries only a message, unlike the SDK's AdError, which also gives an error code.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
