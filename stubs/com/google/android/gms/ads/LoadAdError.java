// Stand-in for Google Mobile Ads (not served here): only the members the app calls. It shows no real ads.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
