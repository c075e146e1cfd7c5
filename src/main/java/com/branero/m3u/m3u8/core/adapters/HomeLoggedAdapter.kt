/*
 * Supplies the four pages of the logged-in home pager: HomeFragment, MyLinksFragment, TvFragment
 * created with 1, and ProfileLoggedFragment, in that order.
 */
package com.branero.m3u.m3u8.core.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.branero.m3u.m3u8.ui.fragments.logged.movie.home.HomeFragment
import com.branero.m3u.m3u8.ui.fragments.logged.movie.home.ProfileLoggedFragment
import com.branero.m3u.m3u8.ui.fragments.logged.tv.TvFragment
import com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home.MyLinksFragment

class HomeLoggedAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return HomeFragment.newInstance()
            1 -> return MyLinksFragment.newInstance()
            2 -> return TvFragment.newInstance(1)
            3 -> return ProfileLoggedFragment.newInstance()
        }

        // Only positions past 3 reach this; getCount keeps the pager from asking for them.
        return null
    }

    override fun getCount(): Int {
        // Must equal the number of branches in getItem.
        return 4
    }
}
