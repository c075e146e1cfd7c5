// Stand-in for Audience Network's NativeAdListener: the callbacks of a NativeAd.
package com.facebook.ads

interface NativeAdListener {
    fun onMediaDownloaded(ad: Ad?)
    fun onError(ad: Ad?, adError: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}
