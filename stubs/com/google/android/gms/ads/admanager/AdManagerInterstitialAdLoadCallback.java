// Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves.
// Callback for interstitial ad loads; callers override what they need.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
