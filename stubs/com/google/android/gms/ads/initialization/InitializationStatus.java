// Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves.
// Status of initialization; carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
