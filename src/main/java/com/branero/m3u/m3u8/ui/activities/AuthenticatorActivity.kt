/*
 * Runs sign-in with Facebook or Google and turns the outcome into a registered account. Each
 * provider path builds a Session and hands it to onSession. onSession either asks for an email
 * through EmailNoFoundActivity, whose result returns under request code 8, or posts the session
 * with PostSignTask. That task reports back through the two runOnUIThread methods, which register
 * the server's session and finish with RESULT_OK, or show an error. A progress dialog covers the
 * wait, and a companion flag limits repeated launches through openForResult.
 */
package com.branero.m3u.m3u8.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.activities.LoginActivity
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.exceptions.ForbiddenException
import com.lanlalor.framework.exceptions.InternetAccessException
import com.lanlalor.framework.models.Session
import com.crashlytics.android.Crashlytics
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.abstraction.interfaces.onReturnSession
import com.branero.m3u.m3u8.core.authenticator.LoginSocial
import com.branero.m3u.m3u8.core.utils.AccountUtil
import com.branero.m3u.m3u8.core.utils.MessageUtil
import com.branero.m3u.m3u8.core.views.ProgressDialog
import com.branero.m3u.m3u8.core.workers.iptv.PostSignTask
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.gson.Gson

import io.fabric.sdk.android.Fabric

class AuthenticatorActivity : LoginActivity<Session>(), View.OnClickListener, onReturnSession, GoogleApiClient.OnConnectionFailedListener,
        BackgroundTaskCallBack<Session> {
    private val TAG = "AuthenticatorActivity"
    /**
     * Created in onCreate and handed to LoginSocial for Facebook. onActivityResult forwards every
     * request code other than 1 and 8 to it.
     */
    private var callbackManager: CallbackManager? = null
    private var loginButton: LoginButton? = null
    /**
     * Created lazily by showProgress and reused for every later wait.
     */
    private var dialog: ProgressDialog? = null

    override fun getToolbarId(): Int = R.id.toolbar
    override fun getToolbarTitleId(): Int = R.id.title
    override fun getLayoutResourceId(): Int = R.layout.activity_authenticator
    override fun getImageId(): Int = 0

    override fun getAppBarId(): Int = R.id.toolbar_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this@AuthenticatorActivity, Crashlytics())
        callbackManager = CallbackManager.Factory.create()
        loginButton = findViewById(R.id.loginFacebook)
        loginButton!!.setReadPermissions("email")
        findViewById<LinearLayout>(R.id.loginWithFacebook).setOnClickListener(this)
        if (loginButton != null) {
            loginButton!!.setReadPermissions(listOf("public_profile", "email"))
            LoginSocial.loginWithFacebook(this@AuthenticatorActivity, callbackManager!!, this@AuthenticatorActivity)
        }

        findViewById<LinearLayout>(R.id.loginWithGoogle).setOnClickListener(this)
        // onClick later reads LoginSocial.googleSignInClient with !!, so the client must be set by
        // the time the Google row is tapped.
        LoginSocial.withGooglePlus(this, this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The same JSON bundle is used both as the authenticator result and as the account data, keyed
     * by providerId. providerId!! throws if the session has none.
     */
    override fun finishAuthentication(user: Session, password: String) {
        val data = Bundle()
        data.putString("com.lanlalor.mobile.framework:session", Gson().toJson(user))
        setAccountAuthenticatorResult(data)
        securityManager.registerAccount(user.providerId!!, password, data)
        AccountUtil.setLoggedOut(this@AuthenticatorActivity, false)
        setResult(Activity.RESULT_OK)
        finish()
    }

    @SuppressLint("MissingSuperCall")
    override fun onResume() {
        // Clearing the flag here means openForResult blocks repeat launches only between its call
        // and this screen's resume. After that, another call can start a second instance.
        isOnAuthenticator = false
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        super.onResume()
    }

    @SuppressLint("MissingSuperCall")
    override fun onStop() {
        super.onStop()
        isOnAuthenticator = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isOnAuthenticator = false
        // The shared client is managed by this activity; the next sign-in screen builds its own.
        LoginSocial.googleApiClient = null
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    /**
     * Both rows show the dialog before starting a provider. Facebook runs through the
     * LoginButton's click, and Google through its sign-in intent under request code 1.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.loginWithFacebook -> {
                showProgress()
                loginButton!!.performClick()
            }
            R.id.loginWithGoogle -> {
                showProgress()
                startActivityForResult(LoginSocial.googleSignInClient!!.signInIntent, 1)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // finish() does not consume the event, so it still reaches super.
        return super.onOptionsItemSelected(item)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Request code 1 is Google, 8 is the email screen, and every other code goes to Facebook's
        // callbackManager.
        if (requestCode == 1) {
            // Google sign-in result
            val signGoogle = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = signGoogle.getResult(ApiException::class.java)
                if (account != null) {
                    val session = Session()
                    // For example, an account id of 42 gives providerId l42. This becomes the
                    // account key in finishAuthentication.
                    session.providerId = "l" + account.id
                    session.email = account.email
                    session.name = account.givenName
                    session.surname = account.familyName
                    // A literal placeholder is stored when the account has no photo URL.
                    session.photo = if (account.photoUrl != null) account.photoUrl.toString() else "Sin imagen"
                    onSession(session)
                }
            } catch (ex: ApiException) {
                dismissProgress()
                onSessionException(Exception(ex.message))
            }

            // Runs after both success and failure, after onSession has already started the post.
            // Any exception is only printed.
            revokeAccess()
        } else {
            if (requestCode == 8) {
                if (Activity.RESULT_OK == resultCode) {
                    // Expects the email screen to return the completed Session under the same
                    // session key. The extras lookup throws if no data came back.
                    val session = data!!.extras.getSerializable("com.lanlalor.mobile.framework:session") as Session
                    onSession(session)
                } else {
                    MessageUtil.with(this).show(R.string.error_general, R.string.error_facebook_no_email, R.color.bg_red_b71b19)
                }
            } else {
                // A cancelled Facebook flow closes the dialog here. Other outcomes are left to the
                // Facebook callbacks.
                if (resultCode == Activity.RESULT_CANCELED) dismissProgress()
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun revokeAccess() {
        try {
            Auth.GoogleSignInApi.revokeAccess(LoginSocial.googleApiClient).setResultCallback {}
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing once the activity is finishing, and never shows the same dialog twice.
     */
    private fun showProgress() {
        if (!isFinishing) {
            if (dialog == null) dialog = ProgressDialog(this)
            if (!dialog!!.isShowing) dialog!!.show()
        }
    }

    private fun dismissProgress() {
        if (!isFinishing && dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * Logs out of Facebook first, whichever provider produced the session.
     */
    override fun onSession(session: Session?) {
        if (!isFinishing) {
            LoginManager.getInstance().logOut()
            CommonLogger.log(TAG, Gson().toJson(session), LogType.WARNING)
            // A null or blank email sends the session to the email screen. Its result re-enters
            // here through request code 8.
            if (session!!.email == null || session.email!!.isBlank()) {
                dismissProgress()
                EmailNoFoundActivity.openForResult(this, session, 8)
            } else {
                // dialog!! relies on an earlier showProgress. onClick runs it before either
                // provider starts.
                if (!dialog!!.isShowing)
                    showProgress()
                // This activity is the task's callback, so the outcome arrives at runOnUIThread.
                val postSignTask = PostSignTask(this, this)
                postSignTask.setData(session)
                postSignTask.execute()
            }
        }
    }

    /**
     * Handles errors from the provider step. A forbidden error here only shows a message, while
     * the same error from PostSignTask opens BlockedActivity.
     */
    override fun onSessionException(exception: Exception?) {
        if (!isFinishing) {
            dismissProgress()
            when (exception) {
                is InternetAccessException -> MessageUtil.with(this).show(R.string.error_general, R.string.error_internet, android.R.color.holo_red_dark)
                is ForbiddenException -> MessageUtil.with(this).show(R.string.error_login, R.string.error_login_blocked, android.R.color.holo_red_dark)
                else -> MessageUtil.with(this).show(R.string.error_general, R.string.error_general_content, android.R.color.holo_red_dark)
            }
        }
    }

    /**
     * The session the server returns is the one registered, not the locally built one. result!!
     * assumes a successful post never yields null.
     */
    override fun runOnUIThread(result: Session?) {
        if (!isFinishing) {
            CommonLogger.log(TAG, "respuesta del servidor: -> ${Gson().toJson(result)}", LogType.WARNING)
            dismissProgress()
            finishAuthentication(result!!, "12345")
        }

    }

    override fun runOnUIThread(exception: Exception?) {
        if (!isFinishing) {
            dismissProgress()
            when (exception) {
                is InternetAccessException -> MessageUtil.with(this).show(R.string.error_general, R.string.error_internet, android.R.color.holo_red_dark)
                is ForbiddenException -> BlockedActivity.open(this)
                else -> MessageUtil.with(this).show(R.string.error_general, R.string.error_general_content, android.R.color.holo_red_dark)
            }

        }
    }

    companion object {
        /**
         * Shared by all instances. It is set by openForResult and cleared in onResume, onStop and
         * onDestroy.
         */
        private var isOnAuthenticator = false

        fun openForResult(base: BaseActivity, requestCode: Int) {
            // A repeat call while the flag is set returns without starting anything or notifying
            // the caller.
            if (isOnAuthenticator) return
            isOnAuthenticator = true
            base.startActivityForResult(Intent(base, AuthenticatorActivity::class.java), requestCode)
        }
    }


}
