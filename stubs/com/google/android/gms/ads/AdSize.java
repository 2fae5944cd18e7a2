/* Stand-in for the AdMob SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /** The banner height for a width: 50 dp on phones, 90 dp from tablet widths (728 dp) up. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The heights are fixed here, whereas the SDK works out the adaptive height from the
        // device's screen.
        return new AdSize(widthDp >= 728 ? 90 : 50);
    }
}
