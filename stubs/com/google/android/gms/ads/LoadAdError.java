// Stand-in for the Google Mobile Ads SDK's LoadAdError (com.google.android.gms.ads).
package com.google.android.gms.ads;

/** The error every load reports here: "No fill.". */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
