/*
 * Collects the name of a Links record as the first of two steps for adding or editing an IPTV
 * link, then hands the record on to SaveLinksFragment. The record travels serialized in the
 * fragment arguments under a fixed key. onCreateView reads it back to prefill the name field.
 * Tapping next validates the name, writes it into the record and replaces this screen with the
 * save step in a back-stack transaction.
 */
package com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.addLink

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.lanlalor.framework.fragments.BaseFragment
import com.lanlalor.framework.views.EditText
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.core.utils.MessageUtil

class AddLinksFragment : BaseFragment(), View.OnClickListener {
    private var name: EditText? = null
    private var data: Links? = null

    /**
     * Replaces any existing arguments with a fresh Bundle, so it must run before the fragment is
     * shown; onCreateView reads the same key back.
     */
    fun setData(links: Links?) {
        arguments = Bundle().apply { putSerializable("com.lanlalor.mobile.framework:iptvlinks", links) }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Null when no record was passed, in which case bind creates a new Links.
        data = arguments?.getSerializable("com.lanlalor.mobile.framework:iptvlinks") as Links?
        setHasOptionsMenu(true)
        name = findViewById(R.id.name) as EditText
        findViewById(R.id.next).setOnClickListener(this)
        data?.let { name!!.setText(it.name) }
    }

    override fun onResume() {
        // Set on every resume rather than once, so the up arrow is back in place whenever this
        // screen returns to the front.
        parent!!.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        parent!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar up arrow behaves like the back key.
        if (item!!.itemId == android.R.id.home)
            dispatchKeyBack()
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.next) {
            if (validate())
                // Added to the back stack so back returns here, with the last two animations
                // playing on that pop; commitAllowingStateLoss lets the commit go ahead even after
                // state has been saved.
                fragmentManager!!.beginTransaction()
                        .addToBackStack(SaveLinksFragment::class.java.name)
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.fragments, SaveLinksFragment.newInstance(data = bind()))
                        .commitAllowingStateLoss()
        }
    }

    private fun validate(): Boolean {
        // A whitespace-only name such as "   " fails here and shows an error message instead of
        // moving on.
        if (name == null || name!!.text.isNullOrBlank() || name!!.text!!.isEmpty())
            MessageUtil.with(parent).show(R.string.error_general, R.string.error_input_name, R.color.bg_red_b71b19)
        else
            return true
        return false
    }

    private fun bind(): Links {
        // Edits the passed record in place when present, keeping its id and url; otherwise starts
        // from an empty Links.
        val iptv: Links = this.data ?: Links()
        iptv.name = name!!.text.toString()
        return iptv
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_add_link_iptv
    }

    companion object {
        fun newInstance(data: Links? = null): AddLinksFragment{
            val fragment = AddLinksFragment()
            fragment.setData(data)
            return fragment
        }
    }

}
