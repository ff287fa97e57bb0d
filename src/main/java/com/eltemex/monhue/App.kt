/*
 * Keeps the app-wide interstitial ad and remote config in one Application object that activities
 * reach through getInstance. At startup it initialises the ads SDK, registers itself for activity
 * lifecycle events and fetches remote config; when the fetch completes and the flag allows it, an
 * interstitial is loaded with the unit id from config. Once loaded, the ad gets full-screen
 * callbacks that clear it, tell the registered AdListener and load the next one. Activities call
 * showInterstitialAd, which shows the ad only if one is loaded and at least two minutes have
 * passed since the last dismissal.
 */
package com.eltemex.monhue

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.eltemex.monhue.utils.AdListener

class App: MultiDexApplication(), Application.ActivityLifecycleCallbacks {
    var remoteConfig: FirebaseRemoteConfig? = null
    /**
     * Minimum gap between interstitials: 2 × 60 × 1000 = 120000 ms, compared against
     * elapsedRealtime values.
     */
    private val INTERSTITIAL_INTERVAL = 2 * 60 * 1000L
    /**
     * Starts at 0, so the first show only needs the device to have been up for two minutes; after
     * that it holds the elapsedRealtime of the last dismissal.
     */
    var lastTimeShowInterstitial = 0L

    private var mAdListener: AdListener? = null

    override fun onCreate() {
        super.onCreate()
        // Set first so getInstance works from here on; calling it before onCreate throws, because
        // the field is lateinit.
        instance = this
       MobileAds.initialize(this) {}

        registerActivityLifecycleCallbacks(this)
        remoteConfig = Firebase.remoteConfig

        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 60
        }
        remoteConfig?.setConfigSettingsAsync(configSettings)
        remoteConfig?.setDefaultsAsync(R.xml.default_remote)
        // The listener runs whether the fetch succeeds or fails, so the flag is read from whatever
        // values are active then, defaults included.
        remoteConfig?.fetchAndActivate()?.addOnCompleteListener {
            if (remoteConfig?.getBoolean("is_show_admob_interstitial") == true) {
                loadAdInterstitial()
            }
        }
    }

    fun setAdListener(adListener: AdListener) {
        this.mAdListener = adListener
    }

    var mInterstitialAd: AdManagerInterstitialAd? = null
    private fun loadAdInterstitial() {
        var adRequest = AdManagerAdRequest.Builder().build()

        AdManagerInterstitialAd.load(
            this,
            remoteConfig?.getString("mon_hue_admob_interstitial")!!,
            adRequest,
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null

                    Log.e(
                        "TAGG", "InterstitialAd Error => code: ${adError.code}" +
                                ", message: ${adError.message}" +
                                ", cause: ${adError.cause}" +
                                ", domain: ${adError.domain}"
                    )
                }

                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    mInterstitialAd = interstitialAd
                    // The full-screen callbacks are attached as soon as the ad arrives, before any
                    // show call can happen.
                    interstitialAdListener()
                }
            })
    }

    private fun interstitialAdListener() {
        // With no ad to watch, the listener is told at once, so a caller waiting on it is not left
        // hanging.
        if (mInterstitialAd == null) {
            mAdListener?.onAdDismissedAds()
            return
        }
        mInterstitialAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                // The failed ad is dropped and a new one is requested, so a later show call can
                // succeed.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                    mAdListener?.onAdDismissedAds()
                    loadAdInterstitial()
                }

                override fun onAdShowedFullScreenContent() {
                    mInterstitialAd = null
                    mAdListener?.onAdDismissedAds()
                }

                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                    lastTimeShowInterstitial = SystemClock.elapsedRealtime()
                    mAdListener?.onAdDismissedAds()
                    loadAdInterstitial()
                }
            }
    }

    fun showInterstitialAd(activity: Activity) {
        val currentTime = SystemClock.elapsedRealtime()
        if (mInterstitialAd != null) {
            // Example: dismissed at 1000000 ms and called again at 1090000 gives 90000 < 120000,
            // so nothing is shown.
            if (currentTime - lastTimeShowInterstitial >= INTERSTITIAL_INTERVAL) {
                mInterstitialAd?.show(activity)
            }
        }
    }

    /**
     * A pause of the SDK's AdActivity is handled like a dismissal: the ad is cleared, the time is
     * recorded, the listener is told and a new ad is loaded.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity is AdActivity) {
            mInterstitialAd = null
            lastTimeShowInterstitial = SystemClock.elapsedRealtime()
            mAdListener?.onAdDismissedAds()
            loadAdInterstitial()
        }
    }

    companion object {
        private lateinit var instance: App
        fun getInstance(): App {
            return instance
        }
    }
    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing here.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
