// Stand-in for the Google Mobile Ads SDK's LoadAdError (com.google.android.gms.ads).
package com.google.android.gms.ads;

/** The error every load reports here; the stand-ins use code 3, "No fill.". */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
