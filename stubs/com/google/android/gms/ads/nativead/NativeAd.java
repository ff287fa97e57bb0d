// Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves.
// A native ad; none is ever created, as no ad is ever served.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
