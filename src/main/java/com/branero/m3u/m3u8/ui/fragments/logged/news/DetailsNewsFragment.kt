/*
 * Shows one news item's web page in a full JavaScript-enabled WebView, with a spinner that hides
 * when the page finishes loading. newInstance puts the item into the arguments. onCreateView reads
 * it back, sets up the WebView and starts loadUrl. onResume sets the title and back arrow when
 * hosted by MoreNewsActivity, and the home menu item sends a back key.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.news

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanlalor.framework.fragments.BaseFragment
import com.github.ybq.android.spinkit.SpinKitView
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.news.New
import com.branero.m3u.m3u8.ui.activities.MoreNewsActivity

class DetailsNewsFragment : BaseFragment() {

    private val TAG = DetailsNewsFragment::class.java.simpleName

    private var page: WebView? = null
    private var loader: SpinKitView? = null

    private var data: New? = null

    companion object {
        /**
         * The item is kept in the arguments, so a recreated fragment has it too; onCreateView and
         * onResume both dereference it with !!, so a non-null item must be passed.
         */
        fun newInstance(data: New?): DetailsNewsFragment {
            val instance = DetailsNewsFragment()
            instance.arguments = Bundle().apply { putSerializable("com.lanlalor.mobile.framework:newsdetails", data) }
            return instance
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(savedInstanceState: Bundle?) {
        data = arguments?.getSerializable("com.lanlalor.mobile.framework:newsdetails") as New?
        this@DetailsNewsFragment.setHasOptionsMenu(true)

        page = findViewById(R.id.page) as WebView
        loader = findViewById(R.id.loader) as SpinKitView

        page?.let {

            // JavaScript is on and may open windows without a user gesture, so pages that rely on
            // scripts or pop-ups behave as in a browser.
            it.settings.javaScriptEnabled = true
            it.settings.javaScriptCanOpenWindowsAutomatically = true
            it.webChromeClient = object : WebChromeClient() {

            }

            // The url comes from the item read from the arguments just above.
            loadUrl(data!!.url)

        }

    }

    override fun onResume() {

        // The title and up arrow are set only when hosted by MoreNewsActivity, so other hosts keep
        // their own action bar.
        if (parent != null && parent is MoreNewsActivity) {
            setTitle(data!!.title)

            parent.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            parent.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        super.onResume()
    }

    /**
     * The whole when is the return value; for the home item, dispatchKeyBack runs first and then
     * the base result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?) =

        when (item?.itemId) {
            android.R.id.home -> {
                dispatchKeyBack()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item!!)
        }

    private fun loadUrl(url: String) {

        page!!.loadUrl(url)
        // The loader is hidden by onPageFinished, so it stays visible for a page that never
        // finishes.
        page!!.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                loader!!.visibility = View.GONE
            }
        }
    }


    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_details_news
    }

}
