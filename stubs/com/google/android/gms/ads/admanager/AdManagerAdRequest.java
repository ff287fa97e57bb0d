// Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves.
// An Ad Manager ad request; carries nothing.
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {
    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
