/*
 * Stand-in for the ad network's SDK (not the real one): only the members that the app calls.
 * No ad is ever fetched or shown here; the project README names it.
 */
package com.facebook.ads;

/**
 * Has one size only; the SDK's AdSize also offers others, such as BANNER_HEIGHT_90.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
