// Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves.
// Banner ad view; no ad is ever served, so it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Nothing to serve and no listener to tell, so nothing happens.
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
