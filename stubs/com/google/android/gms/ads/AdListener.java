// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads).
package com.google.android.gms.ads;

/** Banner events. Both methods do nothing unless overridden. */
public class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
