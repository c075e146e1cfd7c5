/*
 * Shows a movie's synopsis and fills a Facebook native ad slot on the same page. The movie is held
 * only in a field set through setMovie or newInstance, so it must be set before the view is built;
 * without it the synopsis view keeps its layout text. Building the view starts the ad request, and
 * the ad reaches the screen in three steps: load, media download, then inflation into the banner_1
 * layout. The request lives in one field, read by every callback and released when the view is
 * destroyed.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.movie.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.fragments.BaseFragment
import com.lanlalor.framework.views.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.Movie

class InfoFragment : BaseFragment() {
    private var TAG = "InfoFragment"

    fun setMovie(movie: Movie) {
        this.movie = movie
    }

    private var movie: Movie? = null
    private var sypnosis: TextView? = null
    private var requestBanner1: NativeAd? = null

    /**
     * Reads the movie only here, so a movie set after this point is not shown until the view is
     * built again.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        sypnosis = findViewById(R.id.sypnosis) as TextView

        movie?.let { movie ->
            sypnosis?.apply {
                text = movie.overview
            }
        }

        loadAd()
    }

    private fun loadAd() {
        // The placement id comes from a string resource, and the parent activity is the ad's
        // context.
        requestBanner1 = NativeAd(
            parent,
            getString(R.string.banner_ads_facebook_1)
        )

        // The callbacks reach the ad through the field, so it must still be set when they arrive;
        // it is assigned before the listener is attached and the request is started.
        requestBanner1!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad?) {
                inflateAd(requestBanner1!!, findViewById(R.id.banner_1) as NativeAdLayout)
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                CommonLogger.log(TAG, "ERROR", LogType.WARNING)
            }

            // Media is fetched only after the ad loads, and inflation waits for that download, so
            // the banner appears with its media ready.
            override fun onAdLoaded(ad: Ad?) {
                CommonLogger.log(TAG, "ajam", LogType.WARNING)
                requestBanner1!!.downloadMedia()
            }

            override fun onAdClicked(ad: Ad?) {

            }

            override fun onLoggingImpression(ad: Ad?) {
            }

        })
        requestBanner1!!.loadAd()
    }

    private fun inflateAd(nativeBannerAd: NativeAd, nativeAdLayout: NativeAdLayout) {

        // The callbacks can arrive after the fragment has left its activity; returning here leaves
        // the ad unshown instead of inflating into a detached view.
        if (!isAdded || getParent() == null) {
            return
        }

        // Unregister last ad
        nativeBannerAd.unregisterView()

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(getParent())
        // Inflate the Ad view.
        val adView = inflater.inflate(R.layout.ads_facebook, nativeAdLayout, false) as LinearLayout
        // Inflated with attachToRoot false, so the explicit addView is the single point where the
        // ad view joins the container.
        nativeAdLayout.addView(adView)


        // Looked up in the fragment's view, not in adView, so the container must be part of the
        // fragment layout.
        val adChoicesContainer = findViewById(R.id.ad_choices_container) as LinearLayout
        val adOptionsView = AdOptionsView(
            getParent(),
            nativeBannerAd,
            nativeAdLayout
        )
        // Emptying the container first keeps one options view in it if this runs more than once.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon: AdIconView = adView.findViewById(R.id.native_ad_icon)
        val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
        val nativeAdMedia: MediaView = adView.findViewById(R.id.native_ad_media)
        val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
        val nativeAdBody: TextView = adView.findViewById(R.id.native_ad_body)
        val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdBody.text = nativeBannerAd.adBodyText
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Register the Title and CTA button to listen for clicks.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        // Only the title and the button are listed as clickable; the media and icon views are
        // passed separately for the ad to fill.
        nativeBannerAd.registerViewForInteraction(
            adView,
            nativeAdMedia,
            nativeAdIcon,
            clickableViews
        )
    }

    override fun getLayoutResource(): Int = R.layout.fragment_details_info

    /** The ad requested with the view goes with it. */
    override fun onDestroyView() {
        // Runs before super so the ad is released while the fragment still holds its view.
        requestBanner1?.destroy()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(movie: Movie): InfoFragment {
            val fragment = InfoFragment()
            fragment.setMovie(movie)
            return fragment
        }
    }
}
