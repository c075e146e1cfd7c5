/*
 * Drives NetworkManager against a loopback JDK HttpServer, started fresh before each test on a
 * free port and stopped after it. The server's /s/<code> route answers with the status named in
 * the path. A 200 must parse the JSON body into the requested class and send the token as a Bearer
 * header. Each error status must become its own exception type, with the body as its message.
 * Asking for Int must give the status code, an empty 204 read as a list must give an empty list,
 * and no active network must give InternetAccessException.
 */
package com.lanlalor.framework

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.lanlalor.framework.exceptions.*
import com.lanlalor.framework.managers.NetworkManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class NetworkManagerTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    private var auth: String? = null
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** /s/<code> answers with that status and a body naming it (none for 204 or ?empty), and keeps the Authorization header. */
    @Before
    fun serve() {
        // Port 0 lets the system pick a free port, which is read back from server.address when
        // building base.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/s/") { ex ->
            auth = ex.requestHeaders.getFirst("Authorization")
            // The query is not part of the URI path, so "404?empty" still yields 404 here.
            val code = ex.requestURI.path.substringAfterLast('/').toInt()
            // Only 200 gets a JSON body, {"n":"ok"}. Any other code gets "e" plus the code, for
            // example "e404", which the tests expect back as the exception message.
            val body = (if (code == 200) "{\"n\":\"ok\"}" else "e$code").toByteArray()
            // A length of -1 sends headers with no body, for a 204 or any request with the query
            // "empty".
            if (code == 204 || ex.requestURI.query == "empty") ex.sendResponseHeaders(code, -1)
            else { ex.sendResponseHeaders(code, body.size.toLong()); ex.responseBody.write(body) }
            ex.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}/s/"
    }

    @After
    fun stop() = server.stop(0)

    /**
     * The thrown AssertionError is an Error, not an Exception, so the catch lets it through and
     * the test fails when a status produces no exception.
     */
    private fun failure(code: Any): Exception =
        try { NetworkManager(app).get(base + code, null, JsonObject::class.java); throw AssertionError("no error for $code") }
        catch (e: Exception) { e }

    @Test
    fun mapsStatusesToResultsAndExceptions() {
        assertEquals("ok", NetworkManager(app).get(base + 200, "clave", JsonObject::class.java)["n"].asString)
        assertEquals("Bearer clave", auth)
        // Classes are compared exactly, so a subclass would fail. A 418 has no dedicated mapping
        // and must come out as a plain IOException.
        mapOf(400 to BadRequestException::class, 401 to UnAuthorizeException::class,
            403 to ForbiddenException::class, 404 to NotFoundException::class, 422 to ValidationException::class,
            500 to ServerErrorException::class, 501 to NotImplementedException::class, 418 to IOException::class).forEach { (code, type) ->
            val e = failure(code)
            assertEquals("$code", type.java, e.javaClass)
            assertEquals("e$code", e.message)
        }
    }

    @Test
    fun intClassGivesTheStatusCode() {
        // In Kotlin, Int::class.java is the primitive int class; passing it asks for the status
        // code (204 here) instead of a parsed body.
        assertEquals(204, NetworkManager(app).put<Int>(base + 204, null, null, Int::class.java))
        assertEquals(200, NetworkManager(app).get(base + 200, null, Int::class.java))
    }

    /** No body: an error status still maps to its exception (with an empty message), and a list is empty. */
    @Test
    fun answersWithoutBody() {
        val e = failure("404?empty")
        assertEquals(listOf(NotFoundException::class.java, ""), listOf(e.javaClass, e.message))
        // The TypeToken carries the generic List<JsonObject> type, so the empty 204 answer must
        // come back as an empty list and not as null.
        assertEquals(listOf<JsonObject>(), NetworkManager(app).get<JsonObject>(base + 204, null, object : TypeToken<List<JsonObject>>() {}.type))
    }

    @Test
    fun offlineGivesInternetAccessException() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network reported by the shadow, the call must fail with
        // InternetAccessException, even though the server would answer 200.
        shadowOf(cm).setActiveNetworkInfo(null)
        val e = failure(200)
        assertEquals(InternetAccessException::class.java, e.javaClass)
    }
}
