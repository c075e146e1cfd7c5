/*
 * Second step of adding a link: it takes the Links record from the arguments, lets the user type a
 * URL or pick a file for it, and stores the record in the ObjectBox store. Picking a file first
 * checks read permission. When it is granted, a content chooser opens under request code 6, and
 * its result fills the link field. Otherwise a dialog either asks the system for permission (code
 * 7) or opens the app's settings screen and sets forceReload, so onResume checks again on return.
 * Saving inserts or overwrites by name and closes the host activity two seconds later.
 */
package com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.addLink

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.PermissionChecker
import android.support.v7.app.AlertDialog
import android.view.MenuItem
import android.view.View

import com.lanlalor.framework.fragments.BaseFragment
import com.lanlalor.framework.views.EditText
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.Applications
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.core.models.iptv.Links_
import com.branero.m3u.m3u8.core.utils.FileParser
import com.branero.m3u.m3u8.core.utils.MessageUtil
import com.branero.m3u.m3u8.core.views.DialogPermission


class SaveLinksFragment : BaseFragment(), View.OnClickListener {
    private var link: EditText? = null
    private var data: Links? = null
    /**
     * Set only when the user is sent to the settings screen; cleared once the permission is found
     * granted.
     */
    private var forceReload = false
    private val TAG = "SaveLinksFragment"
    private var enablePermission = false
    override fun onCreateView(savedInstanceState: Bundle?) {
        // Reads the key written by newInstance; an existing non-blank url, as when editing, is
        // copied into the field below.
        data = arguments?.getSerializable("com.lanlalor.mobile.framework:iptvlinks") as Links?
        setHasOptionsMenu(true)
        link = findViewById(R.id.link) as EditText
        //Auto llenado
        if (data!!.url != null && data!!.url!!.isNotBlank())
            link!!.setText(data!!.url)
        /**
         * Events click
         */
        findViewById(R.id.save).setOnClickListener(this)
        findViewById(R.id.attach).setOnClickListener(this)
    }

    override fun onResume() {
        parent!!.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        parent!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Only after a trip to the settings screen; if access was granted there, the check goes
        // straight on to the chooser.
        if (forceReload)
            checkForReadPermissions()
        super.onResume()
    }

    private fun checkForReadPermissions() {
        // Falls back to the host activity when the fragment has no context.
        val context = context ?: parent
        val result = PermissionChecker.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (result != PackageManager.PERMISSION_GRANTED) {
            // A false rationale flag leads to the dialog with isRequest false, which asks the
            // system again; a true flag leads to isRequest true, which opens settings.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                showPermissionsNeededDialog(false)
            else
                showPermissionsNeededDialog(true)
        } else {
            enablePermission = true
            forceReload = false
            getFilesDirectory()
        }
    }

    private fun getFilesDirectory() {
        val intent = Intent()
        intent.type = "audio/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // Request code 6 is the one onActivityResult matches to take the picked file.
        parent!!.startActivityForResult(Intent.createChooser(intent, "Archivos m3u"), 6)
    }

    private fun showPermissionsNeededDialog(isRequest: Boolean) {
        val listener = View.OnClickListener { v ->
            if (v.id == R.id.accept) {
                if (isRequest) {
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // Points at this app's own details page in system settings, where the
                    // permission can be switched on by hand.
                    intent.data = Uri.parse("package:" + parent!!.packageName)

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

                    parent!!.startActivity(intent)
                    // Makes the next onResume check the permission again.
                    forceReload = true
                } else {
                    // Code 7 is matched in onRequestPermissionsResult; write access is asked for
                    // together with read.
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 7)
                }
            } else {
                // Any button other than accept counts as refusal and ends in the access-denied
                // alert.
                enablePermission = false
                permissionDenied()
            }
        }
        val permission = DialogPermission(parent!!,
                listener,
                getString(R.string.requested_permission_missing_external_store_title),
                getString(R.string.requested_permission_external_store))
        permission.setGif(R.mipmap.attach)
        permission.show()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home)
            dispatchKeyBack()
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.attach -> {
                checkForReadPermissions()
            }
            R.id.save -> {
                if (validate()) {
                    val application = parent!!.application as Applications
                    val box = application.boxStore!!.boxFor(Links::class.java)
                    // Existence is matched by name only: no match stores a new active record, a
                    // match overwrites the URL of the same record, which stays active.
                    if (box.query().equal(Links_.name, data!!.name!!).build().find().size == 0) {
                        //Si el enlace no existe, lo guardamos
                        data!!.url = link!!.text.toString()
                        data!!.active = 1
                        //Persistimos
                        application.boxStore!!.boxFor(Links::class.java).put(data!!)
                        MessageUtil.with(parent).show(R.string.success_general, R.string.success_add_link, R.color.bg_red_b71b19)
                        //Cierre
                        link!!.postDelayed({
                            parent.finish()
                        }, 2000)
                    } else {
                        // The query runs again to take the id of the first match, so put replaces
                        // that record instead of adding one; for example, if "Sports" is stored
                        // with id 4, data gets id 4 and record 4 is overwritten.
                        data!!.id = box.query().equal(Links_.name, data!!.name!!).build().find()[0].id
                        data!!.url = link!!.text.toString()
                        data!!.active = 1
                        application.boxStore!!.boxFor(Links::class.java).put(data!!)
                        MessageUtil.with(parent).show(R.string.success_general, R.string.success_update_link, R.color.bg_red_b71b19)
                        //Cierre
                        link!!.postDelayed({
                            // In the update branch the edited record goes back to the caller with
                            // RESULT_OK before closing.
                            val intent = Intent()
                            intent.putExtra("com.lanlalor.mobile.framework:iptvlinks", this.data)
                            parent.setResult(Activity.RESULT_OK, intent)
                            parent.finish()
                        }, 2000)
                    }
                }
            }
        }
    }

    private fun validate(): Boolean {
        // The same blank check as the name step: an empty or whitespace-only URL shows an error
        // and nothing is saved.
        if (link == null || link!!.text.isNullOrBlank() || link!!.text!!.isEmpty())
            MessageUtil.with(parent).show(R.string.error_general, R.string.error_input_url, R.color.bg_red_b71b19)
        else
            return true
        return false
    }

    private fun permissionDenied() {
        val alert = AlertDialog.Builder(parent!!)
        alert.setTitle(R.string.access_denied)
        alert.setMessage(R.string.access_read_denied)
        alert.setCancelable(false)
        // The alert cannot be dismissed any other way, and OK acts as the back key, leaving this
        // screen.
        alert.setPositiveButton(android.R.string.ok) { di, _ -> dispatchKeyBack() }
        alert.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            7 -> {
                // Index 0 is read and 1 is write, as in the request. Only when both are refused,
                // or the request was cut short with no results, does this count as denial.
                if (grantResults.none { it == PackageManager.PERMISSION_GRANTED }) {
                    permissionDenied()
                } else {
                    // For example, read granted and write denied gives [0, -1], which still opens
                    // the chooser.
                    enablePermission = true
                    getFilesDirectory()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            6 -> {
                // A cancelled pick leaves the field as it was.
                if (resultCode == Activity.RESULT_OK)
                    onSelectFromFileResult(data)
            }
            7 -> {
                // A result under code 7 opens the chooser without looking at resultCode.
                enablePermission = true
                getFilesDirectory()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("NewApi")
    private fun onSelectFromFileResult(data: Intent?) {
        data?.let {
            if (it.data != null) {
                // The picked Uri is turned by FileParser.getPath into text that replaces whatever
                // was typed.
                link!!.setText(FileParser.getPath(parent!!, it.data!!))
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_save_link_iptv
    }

    companion object {
        fun newInstance(data: Links? = null): SaveLinksFragment {
            val fragment = SaveLinksFragment()
            // The key has to match the one read in onCreateView.
            fragment.arguments = Bundle().apply { putSerializable("com.lanlalor.mobile.framework:iptvlinks", data) }
            return fragment
        }
    }

}
