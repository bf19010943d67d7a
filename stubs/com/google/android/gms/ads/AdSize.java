// Stand-in for Google Mobile Ads (not served here): only the members the app calls. It shows no real ads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Ignores the context and width, unlike the real adaptive size.
        return new AdSize();
    }
}
