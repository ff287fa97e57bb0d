// Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves.
// Callback for full-screen ad events; callers override what they need.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
