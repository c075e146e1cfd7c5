/*
 * Turns Facebook and Google sign-in into app sessions through static helpers. For Facebook,
 * loginWithFacebook registers a callback on the login manager. On success that callback sends an
 * asynchronous Graph "me" request and maps the returned JSON onto a Session passed to
 * onReturnSession. Cancel, errors and parse failures all go to onSessionException. For Google,
 * withGooglePlus must run first: it fills the shared options builder, then builds the sign-in
 * client and an auto-managed API client from it. The companion fields are the only state, and
 * every caller shares them.
 */
package com.branero.m3u.m3u8.core.authenticator

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.models.Session
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.abstraction.interfaces.onReturnSession
import com.branero.m3u.m3u8.core.exceptions.CancelLogin
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.plus.Plus
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no instance members; everything lives in the companion object, whose fields keep Google
 * client objects made from an activity across calls.
 */
@SuppressLint("StaticFieldLeak")
class LoginSocial {

    companion object {

        val TAG = "LoginSocial"
        /**
         * Set by withGooglePlus and null until then.
         */
        var googleSignInClient: GoogleSignInClient? = null
        private var gso: GoogleSignInOptions.Builder? = null
        /**
         * Built once, on the first getGoogleSignInClient call, with the activity and failure
         * listener passed then; later calls with other activities keep this one.
         */
        var googleApiClient: GoogleApiClient? = null


        /**
         * Only registers the handler. The login itself must be started elsewhere, and its results
         * reach this handler through callbackManager. Each outcome ends in a call to either
         * onSession or onSessionException on callBack.
         */
        fun loginWithFacebook(ctx: Context, callbackManager: CallbackManager, callBack: onReturnSession){


            LoginManager.getInstance().registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {

                        // This try covers only building and dispatching the request; failures
                        // inside onCompleted, which runs later, are handled there.
                        try {
                            var request =   GraphRequest.newMeRequest(loginResult.accessToken, object: GraphRequest.GraphJSONObjectCallback{
                                override fun onCompleted(`object`: JSONObject?, response: GraphResponse) {
                                    // A Graph error is reported with the generic credentials
                                    // message rather than the response's own error.
                                    if(response.error != null){
                                        callBack.onSessionException(Exception(ctx.getString(R.string.error_login_credentials)))
                                    }else{
                                        if (`object` != null) {

                                            try {
                                                CommonLogger.log(TAG,`object`.toString(), LogType.WARNING)

                                                var session = Session()
                                                session.providerId = `object`.getString("id")
                                                // Email can be missing or null in the response, so
                                                // it is stored as an empty string instead.
                                                if (!`object`.isNull("email")) {
                                                    session.email = `object`.getString("email")
                                                } else {
                                                    session.email = ""
                                                }
                                                // Default value that stays only if no picture URL is
                                                // read below.
                                                session.photo = "Sin imagen"
                                                // first_name and last_name use getString, so if
                                                // either is missing a JSONException is thrown and
                                                // ends in onSessionException.
                                                session.name = `object`.getString("first_name")
                                                session.surname = `object`.getString("last_name")

                                                if(`object`.getJSONObject("picture") != null &&  `object`.getJSONObject("picture").getJSONObject("data") != null){
                                                    session.photo = `object`.getJSONObject("picture").getJSONObject("data").getString("url")
                                                }

                                                callBack.onSession(session)
                                            } catch (e: JSONException) {
                                                e.printStackTrace()
                                                callBack.onSessionException(e)
                                            }
                                        }else{
                                            callBack.onSessionException(Exception(ctx.getString(R.string.error_login_credentials)))
                                        }
                                    }
                                }
                            })
                            var parameters = Bundle()
                            // These fields are the keys read in onCompleted; the picture is
                            // requested at 200 by 200.
                            parameters.putString("fields", "id,first_name,last_name,email,picture.width(200).height(200)");
                            request.setParameters(parameters);
                            // Returns at once; onCompleted runs when the response arrives.
                            request.executeAsync()
                        } catch (e: Exception) {
                            callBack.onSessionException(e)
                        }

                    }

                    override fun onCancel() {
                        // A distinct exception type lets the caller tell a user cancel apart from
                        // a failure.
                        callBack.onSessionException(CancelLogin("Cancel into login with facebook"))
                    }

                    override fun onError(exception: FacebookException) {
                        callBack.onSessionException(exception)
                    }
                });
        }

        /**
         * The options must exist before the client is built, because getGoogleSignInClient reads gso
         * with !!.
         */
        fun withGooglePlus(context: BaseActivity, callback: GoogleApiClient.OnConnectionFailedListener){
            gso = initGooglePlus()
            googleSignInClient = getGoogleSignInClient(context, callback)
        }

        /**
         * Creates the builder only when gso is null, so repeated calls return the same builder
         * with email, profile and the three listed scopes.
         */
        private fun initGooglePlus(): GoogleSignInOptions.Builder? {
            if(gso == null){
                gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestScopes(Scope("email"), Scope("https://www.googleapis.com/auth/plus.me"), Scope("https://www.googleapis.com/auth/plus.login"))
            }
            return gso
        }

        private fun getGoogleSignInClient(
            context: BaseActivity,
            callback: GoogleApiClient.OnConnectionFailedListener
        ): GoogleSignInClient {


            // Created on the first call, auto-managed by that activity; it is reused until that
            // activity is destroyed and clears it.
            if(googleApiClient == null){
                googleApiClient = GoogleApiClient.Builder(context)
                    .enableAutoManage(context, callback)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso!!.build())
                    .addApi(Plus.API).build()
            }

            // Unlike googleApiClient, a new client is returned on each call, built from the
            // current gso.
            return GoogleSignIn.getClient(context, gso!!.build())
        }

    }
}
