// Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves.
// Listener for ad events; callers override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
