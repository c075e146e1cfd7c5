/*
 * Shows the players that can open a given stream and hands the stream to the chosen one. open()
 * packs the url and name into extras, and onCreate reads them back, fills the carousel and wires
 * the confirm button. When the url contains the checked marker, a WebView loads the page first and
 * its JavaScript bridge rewrites url before the user presses confirm. Pressing confirm calls
 * openVideo and then goNativePlayer, which falls back to the store listing when the player cannot
 * be started.
 */
package com.branero.m3u.m3u8.ui.activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.views.TextView
import com.crashlytics.android.Crashlytics
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.PlayersAdapter
import com.branero.m3u.m3u8.core.models.iptv.Player
import com.branero.m3u.m3u8.core.views.ProgressDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import io.fabric.sdk.android.Fabric

class PlayerInfoActivity : BaseActivity(), View.OnClickListener {

    private val TAG = "PlayerInfoActivity"
    /**
     * Title passed to the external player. It is read from the name extra in onCreate.
     */
    private var name: String? = null
    private var url: String? = null
    private var items: DiscreteScrollView? = null
    private var confirm: TextView? = null
    private var adapter: PlayersAdapter? = null
    /**
     * Backing list shared with PlayersAdapter and the scroll listener. Positions in it are the
     * carousel positions that openVideo checks.
     */
    private var dataSet: MutableList<Player> = mutableListOf()
    private var webView: WebView? = null
    private var interstitialAdmob: InterstitialAd? = null
    private var dialog: ProgressDialog? = null

    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads, because onCreate
         * dereferences the extras with !!.
         */
        fun open(parent: BaseActivity, url: String, name: String) {
            val intent = Intent(parent, PlayerInfoActivity::class.java)
            intent.putExtra("com.lanlalor.mobile.framework:id", url)
            intent.putExtra("com.lanlalor.mobile.framework:name", name)
            val options: ActivityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(parent, android.R.anim.fade_in, android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, intent, options.toBundle())
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        // Both extras are required. Without extras, the !! throws before any view is set up.
        name = intent.extras!!.getString("com.lanlalor.mobile.framework:name")
        url = intent.extras!!.getString("com.lanlalor.mobile.framework:id")
        items = findViewById(R.id.items)
        confirm = findViewById(R.id.confirm)
        webView = findViewById(R.id.webView)

        interstitialAdmob = InterstitialAd(this)
        interstitialAdmob!!.adUnitId = getString(R.string.admob_interstitial_id)
        val adRequest = AdRequest.Builder().build()
        interstitialAdmob!!.loadAd(adRequest)

        if (items != null) {
            // loadInfo fills dataSet before the adapter is built, so the carousel starts with its
            // single player entry.
            loadInfo()
            adapter = PlayersAdapter(this, dataSet)
            items!!.adapter = adapter
            items!!.setItemTransformer(ScaleTransformer.Builder()
                    .setMinScale(0.8f)
                    .build())
            items!!.addScrollListener(object : DiscreteScrollView.ScrollListener<RecyclerView.ViewHolder> {
                override fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int,
                                      currentHolder: RecyclerView.ViewHolder?, newCurrent: RecyclerView.ViewHolder?) {
                    // The confirm label follows the entry the carousel settles on. With the one
                    // entry from loadInfo, newPosition is 0.
                    confirm!!.text = getString(R.string.play_with, dataSet[newPosition].getName())
                }
            })
        }

        // Registered outside the items check, so confirm must exist in the layout even when the
        // carousel does not.
        confirm!!.setOnClickListener(this)

        // Only marked urls go through the page-loading step. Other urls are used as they came in.
        if(url!!.contains("openload")) {
            // The progress dialog stays up until showHTML calls dismiss once the page text
            // arrives.
            showDialog()
            webView!!.settings.javaScriptEnabled = true
            webView!!.clearCache(true)
            webView!!.clearHistory()
            webView!!.settings.setBuiltInZoomControls(true)
            webView!!.settings.setSupportZoom(true)
            webView!!.settings.useWideViewPort = true
            webView!!.settings.loadWithOverviewMode = false
            // Exposes JavaScriptInterface to page scripts under the name HtmlViewer, which the
            // script injected in onPageFinished calls.
            webView!!.addJavascriptInterface(JavaScriptInterface(), "HtmlViewer")
            webView!!.loadUrl(url)
            webView!!.webViewClient = object : WebViewClient(){
                override fun onPageFinished(view: WebView, url: String) {
                    // Hands the text of the stream element on the loaded page to HtmlViewer.showHTML
                    webView!!.loadUrl("javascript:window.HtmlViewer.showHTML(''+document.getElementById('DtsBlkVFQx').innerText+'');")
                    super.onPageFinished(view, url)
                }
            }
        }
    }

    override fun onResume() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        super.onResume()
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleId(): Int {
        return R.id.title
    }

    override fun getAppBarId(): Int {
        return R.id.toolbar_player
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_player
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun hasAccount(): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Adds exactly one Player, so the carousel offers one choice, at position 0.
     */
    private fun loadInfo() {
        val player = Player()
        player.setIcon(R.drawable.ic_player_mx)
        player.setName(getString(R.string.player_native))
        dataSet.add(player)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.confirm -> {
                openVideo()
            }
        }
    }

    private fun openVideo() {
        // Only position 0 is handled. Any other position does nothing.
        if (items!!.currentItem == 0) {
            goNativePlayer("https://$url.mkv", name)
        }
    }

    /**
     * The intent is bound to one player package. Any exception from starting it, such as that
     * package being absent, leads to the store listing for it. The market: scheme is tried first,
     * and the https page is used if no activity handles it.
     */
    private fun goNativePlayer(url: String?, title: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.flix.mediaplayer")
            intent.setDataAndType(Uri.parse(url), "video/*")
            intent.putExtra("md5", true)
            intent.putExtra("title", title)
            startActivity(intent)
        } catch (e: Exception) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.flix.mediaplayer")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.flix.mediaplayer")))
            }

        }
    }

    private inner class JavaScriptInterface {
        @JavascriptInterface
        fun showHTML(html: String) {
            dismiss()
            url = "openload.co/stream/" + Uri.encode(html.trim())
        }
    }

    private fun showDialog() {
        if (!isFinishing) {
            dialog = ProgressDialog(this)
            dialog!!.show()
        }
    }

    /**
     * Relies on showDialog having created the dialog. Both methods skip their work while the
     * activity is finishing.
     */
    fun dismiss() {
        if (!isFinishing) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }
}
