/*
 * Shows one movie's detail screen. onCreate reads the Movie from the launching intent, fills the
 * header image, title, year and genre line, lights the favourite icon when a MoviesInDb row exists
 * for the movie, and attaches the Info fragment. A four-chip cloud swaps the content fragment
 * through chipCheckedChange. Two background tasks run: one records a view, and the other fetches
 * extra info into movie.casting behind a progress dialog and closes the screen if it fails. AdMob
 * banner and interstitial ads and a Facebook native ad are loaded, and tapping the header shows
 * the interstitial, when one is ready, before PlayerInfoActivity opens.
 */
package com.branero.m3u.m3u8.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.content.res.AppCompatResources
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.exceptions.InternetAccessException
import com.lanlalor.framework.fragments.BaseFragment
import com.lanlalor.framework.views.TextView
import com.crashlytics.android.Crashlytics
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.Applications
import com.branero.m3u.m3u8.core.models.Movie
import com.branero.m3u.m3u8.core.models.MoviesInDb
import com.branero.m3u.m3u8.core.models.MoviesInDb_
import com.branero.m3u.m3u8.core.models.themoviedb.ExtraInfo
import com.branero.m3u.m3u8.core.utils.DateUtil
import com.branero.m3u.m3u8.core.utils.MessageUtil
import com.branero.m3u.m3u8.core.views.ProgressDialog
import com.branero.m3u.m3u8.core.workers.movies.GetExtraInfoMovieTask
import com.branero.m3u.m3u8.core.workers.movies.PutViewTask
import com.branero.m3u.m3u8.ui.fragments.logged.movie.details.CastAndCrewFragment
import com.branero.m3u.m3u8.ui.fragments.logged.movie.details.InfoFragment
import com.branero.m3u.m3u8.ui.fragments.logged.movie.details.ReproductionFragment
import com.branero.m3u.m3u8.ui.fragments.logged.movie.details.TrailerFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso

import fisk.chipcloud.ChipCloud
import fisk.chipcloud.ChipCloudConfig
import fisk.chipcloud.ChipListener

import io.fabric.sdk.android.Fabric

import java.util.ArrayList

/**
 * Clase que muestra el detalle de las peliculas
 *
 */
class DetailsActivity : BaseActivity(), BackgroundTaskCallBack<Int>, View.OnClickListener, ChipListener {

    private val TAG = "DetailsActivity"
    /**
     * Set only in onCreate from the intent extras. Every later method dereferences it with !!, so
     * they depend on onCreate having run past its early finish checks.
     */
    private var movie: Movie? = null

    /**
     * Chip order set in onCreate gives the indexes 0 to 3 that chipCheckedChange maps to
     * fragments.
     */
    private var chipCloud: ChipCloud? = null
    private var title: TextView? = null
    private var date: TextView? = null
    private var category: TextView? = null
    private var header: ImageView? = null
    private var adView: AdView? = null
    private var favorites: TextView? = null
    /**
     * Requested in onCreate and requested again after each close in loadInterstitial, so later
     * header taps can show a fresh ad.
     */
    private var interstitialAdmob: InterstitialAd? = null
    /**
     * Stored favourite row for this movie, or null when it is not a favourite. onClick uses null
     * or non-null to decide whether to add or remove the row.
     */
    private var info: MoviesInDb? = null
    /**
     * Non-null only between showProgress and dismissProgress, which stops a second dialog from
     * being stacked.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Facebook native ad created by loadAd and destroyed in onDestroy.
     */
    private var requestBanner1: NativeAd? = null

    /**
     * @see BaseActivity.onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        // The key checked here is the one open writes. Without the extra there is no movie to
        // show, so the screen closes at once.
        if (intent == null || intent.extras == null || !intent.extras!!.containsKey("com.lanlalor.mobile.framework:offers")) {
            finish()
        } else {
            movie = intent.extras!!.getSerializable("com.lanlalor.mobile.framework:offers") as Movie
            if (movie == null) {
                finish()
            }
            header = findViewById(R.id.header) as ImageView?
            title = findViewById(R.id.title) as TextView?
            date = findViewById(R.id.date) as TextView?
            category = findViewById(R.id.category) as TextView?
            adView = findViewById(R.id.adView) as AdView?
            favorites = findViewById(R.id.favorites) as TextView?

            this.interstitialAdmob = InterstitialAd(this)
            // Requested during onCreate so the ad has time to load before the user taps the
            // header.
            interstitialAdmob!!.adUnitId = getString(R.string.admob_interstitial_id)
            interstitialAdmob!!.loadAd(AdRequest.Builder().build())

            val config = ChipCloudConfig()
                    .selectMode(ChipCloud.SelectMode.mandatory)
                    .checkedChipColor(Color.parseColor("#e3615f"))
                    .checkedTextColor(Color.parseColor("#ffffff"))
                    .uncheckedChipColor(Color.parseColor("#ffffff"))
                    .uncheckedTextColor(Color.parseColor("#060608"))

            val flexboxLayout = findViewById(R.id.flexbox) as ViewGroup
            // ChipCloud renders its chips into the flexbox container. The four addChip calls must
            // stay in this order, because chipCheckedChange maps by index: 0 info, 1 crew, 2
            // trailer, 3 view movie.
            chipCloud = ChipCloud(this, flexboxLayout, config)
            chipCloud!!.addChip(getString(R.string.info))
            chipCloud!!.addChip(getString(R.string.crew))
            chipCloud!!.addChip(getString(R.string.trailer))
            chipCloud!!.addChip(getString(R.string.view_movie))
            chipCloud!!.setListener(this)
            // This only marks the first chip as selected. The fragment itself is attached by the
            // explicit call further down.
            chipCloud!!.setChecked(0)

            // efecto de transicion
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
            (findViewById(R.id.shared) as TextView).setOnClickListener(this)


            Picasso.get().load(movie!!.poster)
                    .placeholder(R.mipmap.placeholder)
                    .error(R.mipmap.placeholder).into(header!!)

            // Only the year is shown here. The full date goes into the category line.
            date?.text = DateUtil.getDate(movie!!.releaseDate, "yyyy")
            title?.text = movie!!.title
            // Builds the genre line by joining genre names with ", " and then appending " - " and
            // the release date in dd MMM yyyy form. For example, genres Action and Drama give
            // "Action, Drama - " followed by the date. With no genres, the category text is left
            // untouched.
            if (category != null && movie!!.genres.size > 0) {
                var builder = StringBuilder(movie!!.genres[0].name!!)
                for (i in 1 until movie!!.genres.size) {
                    builder.append(", ").append(movie!!.genres[i].name)
                }
                builder.append(" - ").append(DateUtil.getDate(movie!!.releaseDate, "dd MMM yyyy"))
                category!!.text = builder.toString()
            }

            header!!.setOnClickListener(this)
            favorites!!.setOnClickListener(this)

            // Looks up the first MoviesInDb row whose idMovie matches. A hit means the movie is
            // already a favourite, so the icon starts in the on state and later taps remove that
            // row.
            info = (application as Applications).boxStore!!.boxFor(MoviesInDb::class.java).query()
                    .equal(MoviesInDb_.idMovie, movie!!.idMovie!!)
                    .build().findFirst()
            if (info != null) {
                favorites!!.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources
                        .getDrawable(this, R.drawable.ic_favoritie_on), null, null, null)
            }
            // This attaches the Info fragment as the first content: the call passes userClick true,
            // which chipCheckedChange acts on.
            chipCheckedChange(0, false, true)
            loadAds()

            // actualizamos la vista
            val task = PutViewTask(this, null)
            // Records a view for this movie id. The task runs in the background and nothing here
            // waits on it.
            task.setMovieId(movie!!.idMovie!!)
            task.execute()

            // The dialog stays up until either callback of the extra-info task dismisses it.
            showProgress()
            val backgroundTaskCallBack = object : BackgroundTaskCallBack<ExtraInfo> {
                override fun runOnUIThread(result: ExtraInfo?) {
                    dismissProgress()
                    // The fetched extra info is stored on the movie object that the fragments were
                    // built from.
                    movie!!.casting = result!!
                }

                // Any failure to fetch extra info closes the details screen, not just the dialog.
                override fun runOnUIThread(e: Exception?) {
                    dismissProgress()
                    finish()
                }
            }
            val extraInfoUpdate = GetExtraInfoMovieTask(this, backgroundTaskCallBack)
            // The lookup is keyed by the movie's original title, not by its id.
            extraInfoUpdate.setQuery(movie!!.originalTitle!!)
            extraInfoUpdate.execute()

            loadAd()
        }
    }

    private fun loadAd() {
        // The steps run in this order: loadAd, then onAdLoaded, which starts downloadMedia, then
        // onMediaDownloaded, which builds the view in banner_1. Errors are only logged, so the
        // container stays empty.
        requestBanner1 = NativeAd(this, getString(R.string.banner_ads_facebook_1))
        requestBanner1!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad?) {
                // Native ad finished downloading all assets
                inflateAd(requestBanner1!!, findViewById(R.id.banner_1))
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                // Ad error callback
                CommonLogger.log(TAG, "ERROR", LogType.WARNING)
            }

            override fun onAdLoaded(ad: Ad?) {
                // Ad loaded callback
                CommonLogger.log(TAG, "ajam", LogType.WARNING)
                requestBanner1!!.downloadMedia()
            }

            override fun onAdClicked(ad: Ad?) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Ad impression logged callback
            }

        })

        // Load the Native Ad into the Native Ad View
        requestBanner1!!.loadAd()
    }

    /**
     * Fills a NativeAdLayout from the loaded ad's metadata and registers it for clicks.
     */
    private fun inflateAd(nativeBannerAd: NativeAd, adView: NativeAdLayout) {
        // Unregister last ad
        nativeBannerAd.unregisterView()

        // The layout is inflated without attaching it and then added by hand, so it is appended to
        // the container's existing children.
        val inflater = LayoutInflater.from(this)
        // Add the Ad view into the ad container.
        val adLayout = inflater.inflate(R.layout.ads_facebook, adView, false) as LinearLayout
        adView.addView(adLayout)

        // This lookup searches the whole activity hierarchy, which now includes the layout just
        // added. Clearing it first keeps repeated inflations from stacking several options views.
        val container = findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this, nativeBannerAd, adView)
        container.removeAllViews()
        container.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon = adLayout.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdTitle = adLayout.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = adLayout.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext = adLayout.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adLayout.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adLayout.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adLayout.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdBody.text = nativeBannerAd.adBodyText
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews = ArrayList<View>()
        // Only the title and the call-to-action button are passed as clickable. The media and icon
        // views are handed to the ad separately.
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(adLayout, nativeAdMedia, nativeAdIcon, clickableViews)
    }


    /**
     * @see BaseActivity.getLayoutResourceId
     */
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_details
    }

    /**
     * @see BaseActivity.getToolbarId
     */
    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    /**
     * @see BaseActivity.getAppBarId
     */
    override fun getAppBarId(): Int {
        return R.id.toolbar_details
    }

    /**
     * @see BaseActivity.getToolbarTitleId
     */
    override fun getToolbarTitleId(): Int {
        return 0
    }

    override fun onResume() {
        if (supportActionBar != null) {
            // Shows the custom back arrow in the toolbar. The home press is handled in
            // onOptionsItemSelected.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up button just closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Let me know if the application has an account
     */
    override fun hasAccount(): Boolean {
        return false
    }

    /**
     * Let me know if the activity has internal padding
     */
    override fun hasToolbarPadding(): Boolean {
        return false
    }

    /**
     * @see BackgroundTaskCallBack.runOnUIThread
     */
    override fun runOnUIThread(result: Int?) {
        // Logs the numeric result unless the screen is already closing.
        if (!isFinishing) {
            CommonLogger.log(TAG, "result view: " + result!!, LogType.WARNING)
        }
    }

    /**
     * @see BackgroundTaskCallBack.runOnUIThread
     */
    override fun runOnUIThread(e: Exception) {
        if (isFinishing) {
            return
        }

        // Only missing internet access produces a message. Any other exception is ignored.
        if (e is InternetAccessException) {
            MessageUtil.with(this)
                    .show(R.string.error_general, R.string.error_internet, R.color.bg_red_e3615f)
        }
    }

    /**
     * @see View.OnClickListener.onClick
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            // Toggles the favourite. If no row exists, one is built by copying the movie's fields
            // and stored, and this.info is set so the next tap removes it. Otherwise the stored
            // row is removed and info is cleared.
            R.id.favorites -> if (info == null) {
                favorites!!.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources
                        .getDrawable(this, R.drawable.ic_favoritie_on), null, null, null)

                // This local shadows the field until the assignment below makes the field point to
                // it.
                val info = MoviesInDb()
                info.createdAt = movie!!.createdAt
                info.idMovie = movie!!.idMovie
                info.permanLink = movie!!.permanLink
                info.poster = movie!!.poster
                info.releaseDate = movie!!.releaseDate
                info.title = movie!!.title
                info.views = movie!!.views

                (application as Applications).boxStore!!.boxFor(MoviesInDb::class.java).put(info)
                this.info = info
            } else {
                favorites!!.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources
                        .getDrawable(this, R.drawable.ic_favoritie), null, null, null)
                (application as Applications).boxStore!!.boxFor(MoviesInDb::class.java).remove(info!!)
                info = null
            }
            // Only the first video is played. A movie with no videos ignores the tap.
            R.id.header -> {
                // mostramos el video con ad
                if (!movie!!.videos.isEmpty()) {
                    loadInterstitial(movie!!.videos[0], movie!!.title!!)
                }
            }
            R.id.shared  -> shareApp()
            else -> {
            }
        }
    }

    /**
     * @see ChipListener.chipCheckedChange
     */
    override fun chipCheckedChange(index: Int, checked: Boolean, userClick: Boolean) {
        // userClick is true for user taps and for the explicit call at the end of onCreate.
        CommonLogger.log(TAG, "VALOR: $index value2: $userClick", LogType.WARNING)
        // Only changes reported with userClick true are acted on, so the check that setChecked
        // makes in onCreate is ignored.
        if (!userClick) {
            // discart event
            return
        }

        var fragment: BaseFragment? = null
        val transaction = supportFragmentManager.beginTransaction()
        // Indexes outside 0 to 3 fall back to the Info fragment, so a fragment is always attached.
        when (index) {
            0 -> fragment = InfoFragment.newInstance(movie!!)
            1 -> fragment = CastAndCrewFragment.newInstance(movie)
            2 -> fragment = TrailerFragment.newInstance(movie!!)
            3 -> fragment = ReproductionFragment.newInstance(movie!!)
            else -> fragment = InfoFragment.newInstance(movie!!)
        }
        // commitAllowingStateLoss does not throw when the transaction runs after the activity
        // state has been saved.
        transaction.replace(R.id.fragments, fragment).commitAllowingStateLoss()
    }

    private fun loadAds() {
        CommonLogger.log(TAG, "ads - Admob", LogType.WARNING)
        // Makes the banner visible before a plain ad request is sent to it.
        adView!!.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder()
                .build()
        adView!!.loadAd(adRequest)
    }

    private fun loadInterstitial(url: String, name: String) {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)
        // When an interstitial is ready, the player opens only after the user closes the ad. The
        // listener is cleared and a new ad requested, so each loaded ad is shown once. Otherwise
        // the player opens right away.
        if (interstitialAdmob!!.isLoaded) {
            interstitialAdmob!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    interstitialAdmob!!.adListener = null
                    interstitialAdmob!!.loadAd(AdRequest.Builder().build())
                    CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
                    PlayerInfoActivity.open(this@DetailsActivity, url, name)
                    super.onAdClosed()
                }
            }
            interstitialAdmob!!.show()
        } else {
            CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
            PlayerInfoActivity.open(this, url, name)
        }
    }

    /**
     * Let me paint the progress
     */
    private fun showProgress() {
        if (!isFinishing && dialog == null) {
            dialog = ProgressDialog(this)
            dialog!!.show()
        }
    }

    /**
     * Let me dismiss the progress
     */
    private fun dismissProgress() {
        // The dialog is dismissed only while it is showing. Resetting the field lets showProgress
        // create a new dialog later.
        if (!isFinishing && dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * The dialog goes with the screen even while the extra info is still loading, and the ads are
     * released.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        dialog = null
        adView?.destroy()
        requestBanner1?.destroy()
        super.onDestroy()
    }

    override fun getImageId(): Int {
        return 0
    }

    private fun shareApp() {
        // Shares plain text that links to this app's store page, built from its package name,
        // through the system chooser.
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, "Descarga la mejor app de peliculas: https://play.google.com/store/apps/details?id=${packageName}")
        share.putExtra(Intent.EXTRA_SUBJECT, "Descarga " + getString(R.string.app_name))
        startActivity(Intent.createChooser(share, "Descargar aplicación de peliculas"))
    }

    companion object {

        /**
         * Let me paint the details activity
         *
         * @param parent Parent
         * @param movie  movie
         */
        fun open(parent: BaseActivity, movie: Movie) {
            // Passes the movie as a serializable extra under the key onCreate checks, and starts
            // the screen with a fade in and fade out animation.
            val intent = Intent(parent, DetailsActivity::class.java)
            intent.putExtra("com.lanlalor.mobile.framework:offers", movie)
            val options = ActivityOptionsCompat.makeCustomAnimation(parent, android.R.anim.fade_in, android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, intent, options.toBundle())
        }
    }
}
