/*
 * Supplies the four pages of the pager used without login, in the order MyLinksFragment,
 * ExploreFragment, NewsListFragment, FavoritiesFragment, each created through its newInstance when
 * the pager asks for it.
 */
package com.branero.m3u.m3u8.core.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.branero.m3u.m3u8.ui.fragments.logged.news.NewsListFragment
import com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home.ExploreFragment
import com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home.FavoritiesFragment
import com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home.MyLinksFragment

class HomeNoLoggedAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return MyLinksFragment.newInstance()
            1 -> return ExploreFragment.newInstance()
            2 -> return NewsListFragment.newInstance()
            3 -> return FavoritiesFragment.newInstance()
        }
        // Reached only for positions past 3, which a count of 4 keeps the pager from requesting.
        return null
    }

    override fun getCount(): Int {
        return 4
    }
}
