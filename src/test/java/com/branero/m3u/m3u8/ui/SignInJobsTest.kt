/*
 * Checks sign-in and start-up routing under Robolectric against the test backend. start builds
 * InitActivity and collects what it opened for a result by request code: here 2 is the splash, 3
 * the sign-in screen and 4 the code step. The google and facebook helpers click the provider
 * buttons and deliver a provider result straight into AuthenticatorActivity, and back hands a
 * finished activity's result to its opener. Outcomes are read from the stored session through
 * SecurityManager, from AccountManager accounts of the app's type, from toasts, dialogs and the
 * next started activity.
 */
package com.branero.m3u.m3u8.ui

import android.Manifest
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.Support
import com.branero.m3u.m3u8.core.authenticator.AuthenticatorService
import com.branero.m3u.m3u8.core.views.DialogPermission
import com.branero.m3u.m3u8.core.views.ProgressDialog
import com.branero.m3u.m3u8.ui.activities.*
import com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home.ExploreFragment
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.lanlalor.framework.managers.SecurityManager
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    /**
     * The Robolectric application, used for strings, accounts and permissions.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Support.startApp()
        // A fresh process: Robolectric keeps the static guard of AuthenticatorActivity.openForResult between tests.
        AuthenticatorActivity::class.java.getDeclaredField("isOnAuthenticator").apply { isAccessible = true }.setBoolean(null, false)
    }

    @After
    fun tearDown() {
        // Clears the backend data folder set by splashWithAnotherPackageOffersItsDownload so later
        // tests use the default data.
        System.clearProperty("backend.data")
    }

    private fun s(id: Int) = app.getString(id)
    private fun accounts() = AccountManager.get(app).getAccountsByType(s(R.string.account_type))
    private fun toast(): List<String> {
        // The toast's custom view holds one TextView per line; no toast, or a view that is not a
        // ViewGroup, gives an empty list, and the tests read index 1 as the message.
        val box = ShadowToast.getLatestToast()?.view as? ViewGroup ?: return emptyList()
        return (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() }
    }
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun back(from: Activity, request: Intent, to: Activity) =
        shadowOf(from).receiveResult(request, shadowOf(to).resultCode, shadowOf(to).resultIntent)

    /** The app's start; returns InitActivity and what it opened for a result, by request code. */
    private fun start(): Pair<InitActivity, Map<Int, Intent>> {
        val init = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        // Collects until the record is empty; a repeated request code keeps the last intent.
        return init to generateSequence { shadowOf(init).nextStartedActivityForResult }.associate { it.requestCode to it.intent }
    }

    /** Guest start; the user backs out of the sign-in screen the start opened, then Explore tab → login. */
    private fun loginFromExplore(): Triple<InitActivity, Intent, AuthenticatorActivity> {
        val (init, opened) = start()
        // The sign-in screen opened at start is dismissed with the back key so the guest reaches
        // the tabs.
        Robolectric.buildActivity(AuthenticatorActivity::class.java, opened[3]).setup().get()
            .onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Tab 1 holds ExploreFragment, whose view may only exist after the pager lays it out.
        init.findViewById<ViewPager>(R.id.content).currentItem = 1
        Support.waitUntil { init.supportFragmentManager.fragments.any { it is ExploreFragment && it.view != null } }
        init.supportFragmentManager.fragments.first { it is ExploreFragment }.view!!.findViewById<View>(R.id.login).performClick()
        val request = shadowOf(init).nextStartedActivityForResult
        assertEquals(3, request.requestCode)
        // Returns the opener, the request intent for back, and a fresh AuthenticatorActivity built
        // from it.
        return Triple(init, request.intent, Robolectric.buildActivity(AuthenticatorActivity::class.java, request.intent).setup().get())
    }

    private fun google(auth: AuthenticatorActivity, result: Intent) {
        click(auth, R.id.loginWithGoogle)
        val request = shadowOf(auth).nextStartedActivityForResult
        assertEquals(1, request.requestCode)
        // The given intent is delivered as the Google result with RESULT_OK.
        shadowOf(auth).receiveResult(request.intent, RESULT_OK, result)
    }

    /**
     * Extras for a Google account whose id is 123.
     */
    private val googleAccount = Intent().putExtra(GoogleSignInAccount.EXTRA_ID, "123")
        .putExtra(GoogleSignInAccount.EXTRA_EMAIL, "eva@correo.es").putExtra(GoogleSignInAccount.EXTRA_GIVEN_NAME, "Eva")
        .putExtra(GoogleSignInAccount.EXTRA_FAMILY_NAME, "Ruiz").putExtra(GoogleSignInAccount.EXTRA_PHOTO_URL, "http://localhost:8089/img/eva.png")

    private fun facebook(auth: AuthenticatorActivity, id: String, email: String?, code: Int = RESULT_OK) {
        click(auth, R.id.loginWithFacebook)
        val request = shadowOf(auth).nextStartedActivityForResult
        // With a null email the email key is left out: email null gives mail "" and JSON with only
        // id, names and picture.
        val mail = if (email == null) "" else "\"email\":\"$email\","
        val profile = """{"id":"$id",$mail"first_name":"Luis","last_name":"Martínez","picture":{"data":{"url":"http://localhost:8089/img/l.png"}}}"""
        shadowOf(auth).receiveResult(request.intent, code,
            Intent().putExtra(LoginResult.EXTRA_TOKEN, "tok").putExtra(LoginResult.EXTRA_PROFILE, profile))
    }

    @Test
    fun signInWithGoogle() {
        val (init, request, auth) = loginFromExplore()
        google(auth, googleAccount)
        Support.waitUntil { auth.isFinishing }
        assertEquals(RESULT_OK, shadowOf(auth).resultCode)
        // The Google id 123 yields the account name and provider id l123.
        assertEquals(listOf("l123"), accounts().map { it.name })
        val session = SecurityManager(app).session!!
        assertEquals(listOf("l123", "eva@correo.es", "Eva", "Ruiz", 0), listOf(session.providerId, session.email, session.name, session.surname, session.active))
        back(init, request, auth)
        val next = shadowOf(init).nextStartedActivityForResult
        // The new session has active 0, so back at start InitActivity opens the code step under
        // request 4.
        assertEquals(4, next.requestCode)
        assertEquals(StepActivity::class.java.name, next.intent.component!!.className)
    }

    @Test
    fun failedGoogleSignInShowsTheGeneralErrorAndStoresNothing() {
        val (_, _, auth) = loginFromExplore()
        google(auth, Intent())
        // An empty result carries no account; the general error toast shows and nothing is stored.
        assertEquals(listOf(s(R.string.error_general), s(R.string.error_general_content)), toast())
        assertFalse(auth.isFinishing)
        assertEquals(0, accounts().size)
    }

    @Test
    fun signInWithFacebook() {
        val (init, request, auth) = loginFromExplore()
        facebook(auth, "1002", "luis@example.com")
        Support.waitUntil { auth.isFinishing }
        val session = SecurityManager(app).session!!
        assertEquals(listOf("1002", "luis@example.com", "Luis", 1), listOf(session.providerId, session.email, session.name, session.active))
        back(init, request, auth)
        // Provider id 1002 gets active 1, so start goes to MainActivity and closes itself.
        assertEquals(MainActivity::class.java.name, shadowOf(init).nextStartedActivity.component!!.className)
        assertTrue(init.isFinishing)
    }

    @Test
    fun cancelledFacebookLoginHidesTheProgressAndStoresNothing() {
        val (_, _, auth) = loginFromExplore()
        facebook(auth, "1002", "luis@example.com", RESULT_CANCELED)
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        // The progress dialog was created for the login and is hidden after the cancel.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(auth.isFinishing)
        assertEquals(0, accounts().size)
    }

    @Test
    fun noEmail() {
        val (_, _, auth) = loginFromExplore()
        // Runs twice on the same AuthenticatorActivity: once leaving the email empty, once typing
        // it.
        for (typed in listOf(false, true)) {
            facebook(auth, "5005", null)
            Support.waitUntil { shadowOf(auth).peekNextStartedActivityForResult() != null }
            val request = shadowOf(auth).nextStartedActivityForResult
            // A profile without email opens EmailNoFoundActivity under request 8.
            assertEquals(8, request.requestCode)
            val ask = Robolectric.buildActivity(EmailNoFoundActivity::class.java, request.intent).setup().get()
            if (!typed) {
                click(ask, R.id.next)
                // Next with an empty field shows the email error and keeps the screen open.
                assertEquals(listOf(s(R.string.error_general), s(R.string.error_input_email)), toast())
                assertFalse(ask.isFinishing)
                click(ask, R.id.cancel)
                back(auth, request.intent, ask)
                // Cancelling back to the sign-in screen shows the no-email error and stores no
                // account.
                assertEquals(listOf(s(R.string.error_general), s(R.string.error_facebook_no_email)), toast())
                assertEquals(0, accounts().size)
            } else {
                ask.findViewById<EditText>(R.id.email).setText("luis@correo.es")
                click(ask, R.id.next)
                assertEquals(RESULT_OK, shadowOf(ask).resultCode)
                back(auth, request.intent, ask)
                Support.waitUntil { auth.isFinishing }
                // The typed email is stored in the session, which starts with active 0.
                assertEquals(listOf("5005", "luis@correo.es", 0), SecurityManager(app).session!!.let { listOf(it.providerId, it.email, it.active) })
            }
        }
    }

    @Test
    fun blockedAccountOpensBlockedActivity() {
        val (_, _, auth) = loginFromExplore()
        facebook(auth, "1003", "marta@example.com")
        // Provider id 1003 leads to BlockedActivity and no account is added.
        Support.waitUntil { shadowOf(auth).nextStartedActivity?.component?.className == BlockedActivity::class.java.name }
        assertEquals(0, accounts().size)
    }

    @Test
    fun codeStep() {
        // A session with active 0 for provider 1001 makes start open the code step.
        Support.signIn(0, "1001")
        val (init, opened) = start()
        val step = Robolectric.buildActivity(StepActivity::class.java, opened[4]).setup().get()
        // Before a code is asked for, validate starts an https view intent.
        click(step, R.id.validate)
        val contact = shadowOf(step).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, contact.action)
        assertEquals("https", contact.data!!.scheme)
        click(step, R.id.next)
        Support.waitUntil { step.findViewById<View>(R.id.code) != null }
        // The code the backend accepts for provider 1001.
        step.findViewById<EditText>(R.id.code).setText("135790")
        click(step, R.id.validate)
        Support.waitUntil { step.isFinishing }
        assertEquals(RESULT_OK, shadowOf(step).resultCode)
        // Validation turns the session's active value to 1, after which start goes to
        // MainActivity.
        assertEquals(1, SecurityManager(app).session!!.active)
        back(init, opened[4]!!, step)
        assertEquals(MainActivity::class.java.name, shadowOf(init).nextStartedActivity.component!!.className)
    }

    @Test
    fun codeErrors() {
        val session = Support.signIn(0, "1001")
        // Built without an intent, as the screen may be recreated on its own.
        val controller = Robolectric.buildActivity(StepActivity::class.java).setup()
        click(controller.get(), R.id.next)
        Support.waitUntil { controller.get().findViewById<View>(R.id.code) != null }
        val step = controller.recreate().get() // a rotation keeps the code step
        assertNotNull(step.findViewById<View>(R.id.code))
        click(step, R.id.validate)
        // Validating an empty code shows the input error before any request, so no dialog was
        // created.
        assertEquals(s(R.string.error_input_code), toast()[1])
        assertNull(ShadowDialog.getLatestDialog())
        step.findViewById<EditText>(R.id.code).setText("000000")
        click(step, R.id.validate)
        // A wrong code gets the invalid-token error.
        Support.waitUntil { toast()[1] == s(R.string.error_token_invalid) }
        session.providerId = "9999"
        // With the session's provider changed to one the backend does not know, the error becomes
        // user not found.
        SecurityManager(app).updateSession(session)
        click(step, R.id.validate)
        Support.waitUntil { toast()[1] == s(R.string.error_user_no_found) }
        assertFalse(step.isFinishing)
    }

    @Test
    fun startWhenSignedIn() {
        // Each stored active value routes start to one screen, and start then builds no tabs.
        for ((active, screen) in listOf(0 to StepActivity::class.java, 1 to MainActivity::class.java, 3 to BlockedActivity::class.java)) {
            SecurityManager(app).removeAccounts()
            Support.signIn(active)
            val init = Robolectric.buildActivity(InitActivity::class.java).setup().get()
            assertEquals(screen.name, shadowOf(init).nextStartedActivity.component!!.className)
            assertNull(init.findViewById<ViewPager>(R.id.content).adapter)
        }
        SecurityManager(app).removeAccounts()
        // With active 2 start removes the account, closes, and starts itself again, which now
        // shows the four guest tabs.
        Support.signIn(2)
        val init = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        assertEquals(0, accounts().size)
        assertTrue(init.isFinishing)
        val again = Robolectric.buildActivity(InitActivity::class.java, shadowOf(init).nextStartedActivity).setup().get()
        assertEquals(4, again.findViewById<ViewPager>(R.id.content).adapter!!.count)
    }

    @Test
    fun accountFromAndroidSettings() {
        // Binding the authenticator service needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        val service = Robolectric.setupService(AuthenticatorService::class.java)
        val answers = ArrayList<Bundle?>()
        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle?) { answers.add(value) }
            override fun onRequestContinued() {}
            override fun onError(code: Int, message: String?) = fail("error $code $message")
        }
        IAccountAuthenticator.Stub.asInterface(service.onBind(Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
            .addAccount(response, s(R.string.account_type), null, null, Bundle())
        @Suppress("DEPRECATION")
        val intent = answers.single()!!.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertEquals(AuthenticatorActivity::class.java.name, intent.component!!.className)
        val auth = Robolectric.buildActivity(AuthenticatorActivity::class.java, intent).setup().get()
        google(auth, googleAccount)
        // A second answer arrives once the Google login ends, carrying the session JSON with the
        // provider id.
        Support.waitUntil { answers.size == 2 }
        assertEquals(listOf("l123"), accounts().map { it.name })
        assertTrue(answers[1]!!.getString("com.lanlalor.mobile.framework:session")!!.contains("\"provider\":\"l123\""))
    }

    /** Runs the splash the start opened until it closes (its result waits 4 s on the clock) and hands its result back. */
    private fun splash(dialog: Boolean = false): Pair<InitActivity, SplashActivity> {
        val (init, opened) = start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, opened[2]).setup().get()
        // Each poll moves the main looper's clock 4 s, so the splash's delayed result can fire.
        Support.waitUntil(20000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            if (dialog) ShadowDialog.getLatestDialog() is DialogPermission else splash.isFinishing
        }
        // In the dialog case the permission dialog is accepted before the result is handed back.
        if (dialog) ShadowDialog.getLatestDialog().findViewById<View>(R.id.accept).performClick()
        back(init, opened[2]!!, splash)
        return init to splash
    }

    @Test
    fun splashWithAnotherPackageOffersItsDownload() {
        // A temporary copy of the stub backend data, with its packages file replaced.
        val dir = Files.createTempDirectory("backend").toFile()
        File("stubs/backend").listFiles()!!.filter { it.isFile }.forEach { it.copyTo(File(dir, it.name)) }
        File(dir, "packages.json").writeText("""{"33": {"package_app": "com.otra.app"}}""")
        System.setProperty("backend.data", dir.path)
        // The app is started again once the property points at the new data.
        Support.startApp()
        val (init, splash) = splash(dialog = true)
        // A different package for the app makes the splash open its store page and cancel, and
        // start then closes.
        assertEquals("market://details?id=com.otra.app", shadowOf(splash).nextStartedActivity.dataString)
        assertEquals(RESULT_CANCELED, shadowOf(splash).resultCode)
        assertTrue(init.isFinishing)
    }

    @Test
    fun failedPackageCheckClosesTheStart() {
        // Without a backend the package check fails; the splash cancels and start closes.
        backend.BackendServer.stop()
        val (init, splash) = splash()
        assertEquals(RESULT_CANCELED, shadowOf(splash).resultCode)
        assertTrue(init.isFinishing)
    }
}
