/*
 * Shows the not-logged-in explore screen, where clicking the login view opens
 * AuthenticatorActivity through openForResult from the hosting activity.
 */
package com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home

import android.os.Bundle
import android.view.View

import com.lanlalor.framework.fragments.BaseFragment
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.ui.activities.AuthenticatorActivity

class ExploreFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun newInstance() = ExploreFragment()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_explore_no_logged_iptv
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        findViewById(R.id.login).setOnClickListener(this)
    }

    /**
     * The view is not checked, because only the login view registers this listener.
     */
    override fun onClick(view: View?) {
        AuthenticatorActivity.openForResult(parent, 3)
    }
}
