// Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves.
// An error from loading an ad, with an optional cause.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final AdError cause;

    public LoadAdError(int code, String message, String domain, AdError cause) {
        super(code, message, domain);
        this.cause = cause;
    }

    public AdError getCause() {
        return cause;
    }
}
