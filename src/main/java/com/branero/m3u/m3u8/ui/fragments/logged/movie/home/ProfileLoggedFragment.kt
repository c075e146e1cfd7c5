/*
 * Reads the stored session once, when the view is made, and fills in name, surname, email and
 * photo; a null session leaves the text views empty.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.movie.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.lanlalor.framework.fragments.BaseFragment
import com.branero.m3u.m3u8.R
import com.squareup.picasso.Picasso

/**
 * Fourth tab of the signed-in home: the user of the stored session.
 */
class ProfileLoggedFragment : BaseFragment() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_profile_logged
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // The security manager belongs to the host activity, reached through BaseFragment, so the
        // fragment must be attached to a BaseActivity.
        val session = securityManager.session
        (findViewById(R.id.name) as TextView).text = session?.name
        (findViewById(R.id.surname) as TextView).text = session?.surname
        (findViewById(R.id.email) as TextView).text = session?.email
        // A missing or empty photo leaves the placeholder.
        Picasso.get().load(session?.photo?.ifEmpty { null })
                .placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder)
                .into(findViewById(R.id.photo) as ImageView)
    }

    companion object {
        /**
         * Takes no arguments; all of its data comes from the session.
         */
        fun newInstance(): ProfileLoggedFragment {
            return ProfileLoggedFragment()
        }
    }
}
