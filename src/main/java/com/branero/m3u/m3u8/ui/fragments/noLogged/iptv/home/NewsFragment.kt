/*
 * Supplies a BaseFragment that inflates the news layout, does nothing in onCreateView, and offers
 * newInstance as its factory.
 */
package com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home

import android.os.Bundle

import com.lanlalor.framework.fragments.BaseFragment
import com.branero.m3u.m3u8.R

class NewsFragment : BaseFragment() {

    companion object {
        fun newInstance() = NewsFragment()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_news_no_logged_iptv
    }

    override fun onCreateView(savedInstanceState: Bundle?) {

    }

}
