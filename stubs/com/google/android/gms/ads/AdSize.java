// Stand-in for the Google Mobile Ads banner size; the AdView stand-in ignores it.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the library's BANNER of 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
