package com.eltemex.monhue.utils

/**
 * Told by App when an interstitial ad is done with, shown or not.
 */
interface AdListener {
    fun onAdDismissedAds()
}
