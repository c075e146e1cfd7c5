/*
 * Takes a code typed by the user, checks that it is not blank and sends it as a token with
 * `PutValidateTokenTask`, showing a progress dialog while the task runs. The fragment is the
 * task's callback: one `runOnUIThread` overload handles success and the other handles failure, and
 * both close the dialog first. On success the session is marked active and saved, and the parent
 * activity finishes with `RESULT_OK`. On failure, each exception type maps to its own error
 * message. The up arrow is enabled in `onResume` and removed again in `onDestroy`.
 */
package com.branero.m3u.m3u8.ui.fragments.authenticator

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.exceptions.ForbiddenException
import com.lanlalor.framework.exceptions.InternetAccessException
import com.lanlalor.framework.exceptions.UnAuthorizeException
import com.lanlalor.framework.fragments.BaseFragment
import com.lanlalor.framework.views.EditText
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.utils.MessageUtil
import com.branero.m3u.m3u8.core.views.ProgressDialog
import com.branero.m3u.m3u8.core.workers.authenticator.PutValidateTokenTask

class CodeFragment: BaseFragment(), View.OnClickListener, BackgroundTaskCallBack<Int> {
    /**
     * Null means no progress dialog is open; `showProgress` and `dismissProgress` keep that true.
     */
    private var dialog: ProgressDialog? = null
    private var code: EditText? = null

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Needed so `onOptionsItemSelected` receives the home/up item.
        setHasOptionsMenu(true)
        code = findViewById(R.id.code) as EditText
        findViewById(R.id.validate).setOnClickListener(this)
    }

    override fun onResume() {
        parent.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        parent.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home triggers `dispatchKeyBack`, and the `super` result is still returned.
        if (item!!.itemId == android.R.id.home) {
            dispatchKeyBack()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.validate) {
            // The task starts only when validation passes, and the token is read from the field at
            // click time.
            if (validate()) {
                showProgress()

                val putValidateTokenTask = PutValidateTokenTask(parent, this)
                putValidateTokenTask.token = code!!.text.toString()
                putValidateTokenTask.execute()
            }
        }
    }

    /**
     * Rejects empty or whitespace-only input, so `"   "` fails through `isBlank`, shows a red
     * error message and returns false.
     */
    fun validate(): Boolean {
        if (code == null || code!!.text!!.isEmpty() || code!!.text == null || code!!.text!!.isBlank()) {
            MessageUtil.with(parent)
                    .show(R.string.error_general, R.string.error_input_code, R.color.bg_red_b71b19)

            return false
        }

        return true
    }

    override fun onDestroy() {
        // Reverses what `onResume` set on the action bar.
        parent.supportActionBar!!.setHomeAsUpIndicator(android.R.color.transparent)
        parent.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        super.onDestroy()
    }

    private fun showProgress() {
        // A second call while a dialog is open leaves the existing dialog in place rather than
        // stacking another.
        if (dialog == null) {
            dialog = ProgressDialog(parent)
            dialog!!.show()
        }
    }

    private fun dismissProgress() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            // Resetting to null lets the next `showProgress` create a fresh dialog.
            dialog = null
        }
    }

    /**
     * The `Int` result is not read; the call arriving at all counts as success. The parameter name
     * shadows the `code` field.
     */
    override fun runOnUIThread(code: Int?) {
        // Skips all UI work if the fragment is no longer attached to its activity.
        if (!isAdded || isDetached) {
            return
        }

        dismissProgress()

        val session = securityManager.session
        // Stores `active = 1` through `updateSession` before finishing, so the caller sees the
        // updated session.
        session!!.active = 1
        securityManager.updateSession(session)

        parent.setResult(Activity.RESULT_OK)
        parent.finish()
    }

    override fun runOnUIThread(e: Exception?) {
        if (!isAdded || isDetached) {
            return
        }
        dismissProgress()

        // The specific exception types are checked first. Any other exception, including a null
        // `e` (for which every `is` test is false), falls to the general message.
        if (e is InternetAccessException) {
            MessageUtil.with(parent)
                    .show(R.string.error_general, R.string.error_internet, R.color.bg_red_b71b19)
        } else if (e is UnAuthorizeException) {
            MessageUtil.with(parent)
                    .show(R.string.error_general, R.string.error_user_no_found, R.color.bg_red_b71b19)
        } else if (e is ForbiddenException) {
            MessageUtil.with(parent)
                    .show(R.string.error_general, R.string.error_token_invalid, R.color.bg_red_b71b19)
        } else {
            MessageUtil.with(parent)
                    .show(R.string.error_general, R.string.error_general_content, R.color.bg_red_b71b19)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_authenticator_code
    }

    companion object {
        fun newInstance(): CodeFragment {
            return CodeFragment()
        }

    }
}
