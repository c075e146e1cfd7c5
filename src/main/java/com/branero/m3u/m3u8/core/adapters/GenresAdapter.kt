/*
 * Pages through a list of Genres, one CategoryFragment per genre, created from that genre's
 * idGenres and titled with its name.
 */
package com.branero.m3u.m3u8.core.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.branero.m3u.m3u8.core.models.Genres
import com.branero.m3u.m3u8.ui.fragments.logged.movie.category.CategoryFragment

class GenresAdapter(fm: FragmentManager, private var genres: List<Genres>) : FragmentPagerAdapter(fm) {


    override fun getItem(position: Int): Fragment? {
        // FragmentPagerAdapter asks for an item only when no fragment exists yet for that
        // position.
        return CategoryFragment.newInstance(genres[position].idGenres)
    }

    override fun getCount(): Int {
        return genres.size;
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return genres[position].name
    }
}
