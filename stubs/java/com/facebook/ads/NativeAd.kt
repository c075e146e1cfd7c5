// Stand-in for Audience Network's NativeAd: no ad is ever filled; loadAd reports onError to the
// listener, posted on the main thread, and the ad's texts stay empty.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

class NativeAd(context: Context, placementId: String) : Ad {
    private var listener: NativeAdListener? = null

    val advertiserName: String? = null
    val adBodyText: String? = null
    val adSocialContext: String? = null
    val adCallToAction: String? = null
    val sponsoredTranslation: String? = null

    fun setAdListener(listener: NativeAdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onError(this, AdError()) }
    }

    /** Only called after onAdLoaded, which never comes. */
    fun downloadMedia() {
    }

    fun hasCallToAction(): Boolean = false

    /** Drops the listener, so no later callback reaches the screen that asked. */
    fun destroy() {
        listener = null
    }

    fun unregisterView() {
    }

    fun registerViewForInteraction(view: View, mediaView: MediaView, iconView: MediaView?, clickableViews: List<View>) {
    }
}
