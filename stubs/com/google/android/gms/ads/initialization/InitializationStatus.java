// Stand-in for the Google Mobile Ads SDK's InitializationStatus (com.google.android.gms.ads.initialization).
package com.google.android.gms.ads.initialization;

/** The status handed to OnInitializationCompleteListener. The app reads nothing from it. */
public interface InitializationStatus {
}
