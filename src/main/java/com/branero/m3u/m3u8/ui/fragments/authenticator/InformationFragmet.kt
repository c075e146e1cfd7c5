/*
 * Shows an information screen with two buttons. `validate` opens a contact page, either inside an
 * installed app targeted by package name or in whatever app handles a web link. `next` moves
 * forward to `CodeFragment`, pushing this fragment onto the back stack so the back key returns
 * here.
 */
package com.branero.m3u.m3u8.ui.fragments.authenticator

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.lanlalor.framework.fragments.BaseFragment
import com.branero.m3u.m3u8.R

class InformationFragmet: BaseFragment(), View.OnClickListener {

    override fun onCreateView(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)

        findViewById(R.id.validate).setOnClickListener(this)
        findViewById(R.id.next).setOnClickListener(this)
    }

    private fun isPackageInstalled(packagename: String, packageManager: PackageManager): Boolean {
        try {
            // `getPackageInfo` throws `NameNotFoundException` when the package is absent, and that
            // exception becomes the false result.
            packageManager.getPackageInfo(packagename, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.validate -> {
                val pm = parent.packageManager
                if (isPackageInstalled("com.facebook.orca", pm)) {
                    // The intent is targeted at the installed package. It only gets a data URI
                    // when that app is enabled; otherwise it starts with no data.
                    val intent = Intent()
                            .setPackage("com.facebook.orca")

                    if(parent.packageManager.getApplicationInfo("com.facebook.orca", 0).enabled){
                        intent.data =  Uri.parse("https://m.me/example-page")
                    }
                    startActivity(intent)
                } else {
                    // With the package absent, an `ACTION_VIEW` intent lets any app that resolves
                    // the web link open it.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.facebook.com/example-page")
                    startActivity(intent)
                }
            }

            R.id.next -> {
                // `addToBackStack` lets back return to this fragment. The four animations are
                // enter, exit, pop-enter and pop-exit, in that order.
                fragmentManager!!.beginTransaction()
                        .addToBackStack(CodeFragment::class.java.name)
                        .setCustomAnimations(
                                R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right
                        )
                        .replace(R.id.fragments, CodeFragment.newInstance())
                        .commitAllowingStateLoss()
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_authenticator_information
    }

    companion object {

        fun newInstance(): InformationFragmet {
            return InformationFragmet()
        }
    }
}
