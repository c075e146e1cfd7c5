/*
 * Collects an email address for a Session handed in by the caller and returns the updated session
 * as an activity result. openForResult stores the session under an extra key, and onCreate reads
 * it back and routes the next and cancel views to onClick. Next runs validate; on success it
 * writes the text into session.email and returns RESULT_OK with the session under the same key.
 * Cancel and the back key both return RESULT_CANCELED with no data, so the caller's
 * onActivityResult must check the result code before reading the session.
 */
package com.branero.m3u.m3u8.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.models.Session
import com.lanlalor.framework.views.EditText
import com.lanlalor.framework.views.TextView
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.utils.MessageUtil

class EmailNoFoundActivity : BaseActivity(), View.OnClickListener {

    private var email: EditText? = null
    private var session: Session? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires launch with extras holding a Session under this key, as openForResult does;
        // without extras the !! throws here.
        session = intent.extras!!.getSerializable("com.lanlalor.mobile.framework:session") as Session
        email = findViewById(R.id.email) as EditText
        val next = findViewById(R.id.next) as TextView
        next.setOnClickListener(this)
        val cancel = findViewById(R.id.cancel) as TextView
        cancel.setOnClickListener(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back ends with the same RESULT_CANCELED as the cancel button, so the caller sees one
        // outcome for both.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            true
        } else super.onKeyDown(keyCode, event)

    }

    override fun hasAccount(): Boolean {
        return true
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleId(): Int {
        return R.id.title
    }

    override fun getAppBarId(): Int {
        return R.id.toolbar_main
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_email_no_found
    }

    override fun getImageId(): Int {
        return 0
    }


    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            R.id.next -> {
                if (validate()) {
                    // Depends on onCreate having set session; the session is updated in place and
                    // then sent back under the same key openForResult used.
                    session!!.email = email!!.text.toString()
                    val response = Intent()
                    response.putExtra("com.lanlalor.mobile.framework:session", session)
                    setResult(Activity.RESULT_OK, response)
                    finish()
                }
            }
        }
    }

    private fun validate(): Boolean {
        // Only emptiness is checked: null text, "" and whitespace such as "   " show the error and
        // return false, while any other text such as "abc" passes.
        if (email == null || email!!.text == null || email!!.text!!.isBlank() || email!!.text!!.length == 0) {
            MessageUtil.with(this).show(R.string.error_general, R.string.error_input_email, R.color.bg_red_b71b19)
            return false
        }
        return true
    }

    companion object {

        fun openForResult(base: BaseActivity, session: Session?, requestCode: Int) {
            val intent = Intent(base, EmailNoFoundActivity::class.java)
            intent.putExtra("com.lanlalor.mobile.framework:session", session)
            base.startActivityForResult(intent, requestCode)
        }
    }


}
