/*
 * Sends JSON requests over HttpURLConnection and turns each reply into a Gson-parsed object, a
 * list, the bare status code, or a typed exception. Every verb method (get, post, patch, put and
 * delete, each in a single-object and a list form) first checks hasInternetConnection and then
 * calls connect. connect sets the headers, writes any body, reads the status and returns a
 * Response that holds exactly one unread stream. The verb method then switches on that status:
 * five 2xx codes are parsed from the success stream, and listed 4xx and 5xx codes are thrown with
 * the error body as the message. A single Gson instance, built once in init with a serializer that
 * writes doubles as rounded integers, is shared by every call.
 */
package com.lanlalor.framework.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.lanlalor.framework.R
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.exceptions.BadRequestException
import com.lanlalor.framework.exceptions.ForbiddenException
import com.lanlalor.framework.exceptions.InternetAccessException
import com.lanlalor.framework.exceptions.NotFoundException
import com.lanlalor.framework.exceptions.NotImplementedException
import com.lanlalor.framework.exceptions.ServerErrorException
import com.lanlalor.framework.exceptions.UnAuthorizeException
import com.lanlalor.framework.exceptions.ValidationException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.LongSerializationPolicy
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import javax.net.ssl.HttpsURLConnection

/**
 * Needs a Context for two things: the string resources used as header names and values, and the
 * connectivity system service. Apart from those, the instance holds only the scheme constant and
 * gson, and nothing per request, so each call opens its own connection and one instance can serve
 * many calls.
 */
open class NetworkManager(private val _context: Context) {
    /**
     * Compared with URL.protocol in connect. Any other scheme takes the plain HttpURLConnection
     * branch, and a scheme whose connection is not an HttpURLConnection at all, such as file,
     * fails that cast with ClassCastException.
     */
    private val HTTPS_SCHEMA = "https"
    /**
     * Assigned in init because it has no initializer here. It is public, so the rounding
     * serializer for doubles also applies to any toJson call a caller makes with it.
     */
    val gson: Gson

    /**
     * Null when no network is active.
     */
    fun getActiveNetworkInfo(): NetworkInfo? {
        // The as cast assumes the system service is present. hasInternetConnection wraps this call
        // in a try, so a failure there reads as offline.
        val conn =
            _context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return conn.activeNetworkInfo
    }

    /**
     * Performs one request and returns its status, its length and one body stream without reading
     * the body, so reading and closing that stream falls to the caller. A malformed route throws
     * MalformedURLException, which is an IOException. Connection failures and failures to read the
     * status also surface as IOException, and the verb methods let both through. A null
     * contentType falls back to the json_type resource, which is also always sent as the accept
     * value.
     */
    @Throws(IOException::class, NullPointerException::class)
    fun connect(
        method: String,
        route: String,
        contentType: String?,
        token: String?,
        jsonToSend: String?
    ): Response {
        // Exactly one of io and err ends up non-null, chosen by the status code below.
        var io: InputStream? = null
        var err: InputStream? = null
        val url = URL(route)
        // Logs the full URL, query string included, at WARNING level on every call.
        CommonLogger.log("url", url.toString(), LogType.WARNING)
        // Only the client that matches the scheme is opened; the other stays null.
        var httpsClient: HttpsURLConnection? = null
        var httpClient: HttpURLConnection? = null
        // Starts with code 0 and no streams. Its fields are filled only after the status has been
        // read.
        val response = Response()

        // Both branches set the same headers and write the body in the same order. Only the https
        // branch logs the outgoing body.
        if (url.protocol == HTTPS_SCHEMA) {
            httpsClient = url.openConnection() as HttpsURLConnection
            // The method has to be set before the output stream is opened or the status is read,
            // because either of those starts the request.
            httpsClient.requestMethod = method
            httpsClient.setRequestProperty(
                _context.getString(R.string.content_type_key),
                contentType ?: _context.getString(
                    R.string.json_type
                )
            )
            httpsClient.setRequestProperty(
                _context.getString(R.string.accept_type_key),
                _context.getString(
                    R.string.json_type
                )
            )
            // Any non-null token is sent after the Bearer prefix without being checked.
            token?.let {
                httpsClient.setRequestProperty(
                    _context.getString(R.string.authorization_key),
                    "Bearer $token"
                )
            }

            // A null or empty body skips output entirely, so the request goes out with no body.
            // doOutput must be true before outputStream is requested.
            if (!jsonToSend.isNullOrEmpty()) {
                httpsClient.doOutput = true
                CommonLogger.log("Networking", jsonToSend, LogType.INFO)
                val out = httpsClient.outputStream
                // The body is always encoded as UTF-8, whatever charset contentType names. It is
                // flushed here, and reading responseCode below completes the request.
                out.write(jsonToSend.toByteArray(Charset.forName("UTF-8")))
                out.flush()
            }

            // Reading the status sends the request if it has not gone out yet and blocks until the
            // status line arrives. No timeouts are set here, so the connection's defaults apply.
            val responseCode = httpsClient.responseCode

            // getInputStream throws for statuses of 400 and above, so those bodies must come from
            // errorStream. errorStream is null when the server sent no body; that reads as empty.
            if (responseCode < 400) {
                io = (httpsClient.inputStream)
            } else {
                err = (httpsClient.errorStream ?: ByteArrayInputStream(ByteArray(0)))
            }

            // The verb methods switch on this value. Any code they do not list falls through to
            // their else arm.
            response.responseCode = responseCode
            // HttpURLConnection reports -1 when the reply carries no Content-Length header, as
            // with chunked replies.
            response.contentLength = httpsClient.contentLength

        } else {
            // Same steps as the https branch, except that the outgoing body is not logged.
            httpClient = (url.openConnection() as HttpURLConnection)
            httpClient.requestMethod = method
            httpClient.setRequestProperty(
                _context.getString(R.string.content_type_key),
                contentType ?: _context.getString(
                    R.string.json_type
                )
            )
            httpClient.setRequestProperty(
                _context.getString(R.string.accept_type_key),
                _context.getString(
                    R.string.json_type
                )
            )
            // A null token sends no authorization header. As over https, the value is "Bearer "
            // followed by the token.
            token?.let {
                httpClient.setRequestProperty(
                    _context.getString(R.string.authorization_key),
                    "Bearer $token"
                )
            }

            if (!jsonToSend.isNullOrEmpty()) {
                httpClient.doOutput = true
                val out = httpClient.outputStream
                out.write(jsonToSend.toByteArray(Charset.forName("UTF-8")))
                out.flush()
            }

            val responseCode = httpClient.responseCode

            if (responseCode < 400) {
                io = (httpClient.inputStream)
            } else {
                err = (httpClient.errorStream ?: ByteArrayInputStream(ByteArray(0)))
            }

            response.responseCode = responseCode
            response.contentLength = httpClient.contentLength
        }

        // Set after the branch so both clients share one exit. The connection objects themselves
        // are not kept, so a caller cannot disconnect them.
        response.io = io
        response.err = err

        return response
    }

    /**
     * Sends a GET with no body and the default content type. The status then becomes a parsed T,
     * the status code itself, or an exception. A body that does not fit classType makes Gson throw
     * JsonSyntaxException, which is unchecked and not in this list.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    fun <T> get(route: String, token: String?, classType: Class<T>): T {
        // Checked before any socket work, so an offline call fails at once. The exception carries
        // the current network info, which may be null.
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "no internet connection")
        }

        // A null contentType selects json_type, and a null body means connect writes nothing.
        val response = connect("GET", route, null, token, null)

        // Each error arm reads response.err, which connect sets to a non-null stream for every
        // status of 400 and above. An empty error body therefore gives an empty message, not a
        // failure.
        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            // Worked case: a 204 has an empty body, gson.fromJson returns null for an empty
            // string, and so the method returns null typed as T unless Int was requested.
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // Asking for Int yields the status code instead of a parsed body
                return if (classType == Int::class.java) {
                    // Int::class.java is the primitive int class, so passing
                    // Int::class.javaObjectType misses this branch and the body is parsed instead.
                    // The cast is unchecked and hands back a boxed Integer.
                    response.responseCode as T
                } else {
                    gson.fromJson(
                        org.apache.commons.io.IOUtils.toString(
                            response.io,
                            "utf-8"
                        ), classType
                    )
                }
            }
            // HttpURLConnection has no constant for 422, hence the literal. The error body becomes
            // the ValidationException message.
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            // 501 is mapped on its own. 502, 503 and other 5xx codes besides 500 reach the else
            // arm.
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> {
                // Statuses not listed above, such as 206 or any 3xx not followed automatically,
                // end here. This overload puts the body in the message: the error body, or below
                // 400 the response body.
                throw IOException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err ?: response.io,
                        "utf-8"
                    )
                )
            }
        }
    }

    /**
     * Same flow as the single-object get, but modelType is a full Type, such as one taken from a
     * Gson TypeToken, so the element type reaches Gson. It is declared as an operator, so it can
     * also be called with index syntax taking the route, token and type.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    operator fun <T> get(route: String, token: String?, modelType: Type): List<T> {
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "No internet connection found")
        }

        val response = connect("GET", route, null, token, null)

        // The status mapping below matches the single-object get, code for code.
        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // The cast is unchecked. Gson builds a list for list types, but element types are
                // not verified against T because of erasure, and a non-list modelType fails here
                // with ClassCastException. No body (a 204, say) gives an empty list.
                return gson.fromJson<Any>(
                    org.apache.commons.io.IOUtils.toString(
                        response.io,
                        "utf-8"
                    ), modelType
                ) as MutableList<T>? ?: ArrayList()
            }
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> {
                // Unlike the single-object get, any other status here throws an IOException with
                // no message and leaves the body unread.
                throw IOException()
            }
        }
    }

    /**
     * The POST form of the single-object get, with the same status mapping and the same Int
     * shortcut. An empty jsonToSend sends no body, since connect writes only non-empty bodies.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    fun <T> post(
        route: String,
        token: String?,
        jsonToSend: String,
        classType: Class<T>
    ): T {
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "No internet connection")
        }
        // A null contentType means the JSON type is sent whatever jsonToSend holds.
        val response = connect("POST", route, null, token, jsonToSend)
        // Logs only the status code, at WARNING level, on every POST.
        CommonLogger.log("response", "response: " + response.responseCode, LogType.WARNING)
        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // As in get, the primitive int class returns the status instead of parsing, so a
                // 201 with Int::class.java yields 201.
                return if (classType == Int::class.java) {
                    response.responseCode as T
                } else {
                    gson.fromJson(
                        org.apache.commons.io.IOUtils.toString(
                            response.io,
                            "utf-8"
                        ), classType
                    )
                }
            }
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> {
                // Any unlisted status, such as 409, throws an IOException with no message.
                throw IOException()
            }
        }
    }

    /**
     * POST that parses the reply with modelType into a list. The return type is nullable, but the
     * elvis fallback means the success arm always yields a list. A modelType that Gson does not
     * turn into a list fails the cast with ClassCastException.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    fun <T> post(
        route: String,
        token: String?,
        jsonToSend: String,
        modelType: Type
    ): List<T>? {
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "No internet connection")
        }
        val response = connect("POST", route, null, token, jsonToSend)

        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // A body of [] gives an empty list from Gson itself. Only an empty body parses to
                // null and takes the new ArrayList fallback.
                return gson.fromJson<Any>(
                    org.apache.commons.io.IOUtils.toString(
                        response.io,
                        "utf-8"
                    ), modelType
                ) as MutableList<T>? ?: ArrayList()
            }
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> {
                // Unlisted statuses throw an IOException with no message, as in the other list
                // methods.
                throw IOException()
            }
        }
    }

    /**
     * The PATCH form of the single-object call, with a status mapping identical to get and post,
     * including the Int shortcut.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    fun <T> patch(
        route: String,
        token: String?,
        jsonToSend: String,
        classType: Class<T>
    ): T {
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "No internet connection")
        }
        // The method string is passed to setRequestMethod inside connect, the same way as for
        // every other verb.
        val response = connect("PATCH", route, null, token, jsonToSend)
        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // Requesting the primitive int class returns the status code; any other class
                // parses the success body.
                return if (classType == Int::class.java) {
                    response.responseCode as T
                } else {
                    gson.fromJson(
                        org.apache.commons.io.IOUtils.toString(
                            response.io,
                            "utf-8"
                        ), classType
                    )
                }
            }
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> throw IOException()
        }
    }

    /**
     * The PATCH form of the list call. An empty body parses to null and becomes an empty
     * ArrayList, and a non-list modelType fails the cast.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    fun <T> patch(
        route: String,
        token: String?,
        jsonToSend: String,
        modelType: Type
    ): List<T>? {
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "No internet connection")
        }
        val response =
            connect("PATCH", route, null, token, jsonToSend)
        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // The same unchecked list cast as the other list methods. Element types are not
                // checked against T.
                return gson.fromJson<Any>(
                    org.apache.commons.io.IOUtils.toString(
                        response.io,
                        "utf-8"
                    ), modelType
                ) as MutableList<T>? ?: ArrayList()
            }
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> throw IOException()
        }
    }

    /**
     * The only overload whose body parameter is nullable. A null or empty jsonToSend sends the PUT
     * with no body and the default JSON content type.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    fun <T> put(
        route: String,
        token: String?,
        jsonToSend: String?,
        classType: Class<T>
    ): T {
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "No internet connection")
        }
        val response = connect("PUT", route, null, token, jsonToSend)
        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // The same Int shortcut as the other single-object methods, so a 204 returns 204
                // when Int::class.java is passed.
                return if (classType == Int::class.java) {
                    response.responseCode as T
                } else {
                    gson.fromJson(
                        org.apache.commons.io.IOUtils.toString(
                            response.io,
                            "utf-8"
                        ), classType
                    )
                }
            }
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> throw IOException()
        }
    }

    /**
     * The PUT form of the list call. It takes a non-null body, though an empty string still sends
     * none.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    fun <T> put(
        route: String,
        token: String?,
        jsonToSend: String,
        modelType: Type
    ): List<T>? {
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "No Internet connection")
        }
        val response = connect("PUT", route, null, token, jsonToSend)
        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // An empty success body, as with a 204, gives an empty ArrayList rather than null.
                return gson.fromJson<Any>(
                    org.apache.commons.io.IOUtils.toString(
                        response.io,
                        "utf-8"
                    ), modelType
                ) as MutableList<T>? ?: ArrayList()
            }
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> throw IOException()
        }
    }

    /**
     * A DELETE that can carry a body. connect writes jsonToSend when it is non-empty, so an empty
     * string gives a DELETE with no body.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    fun <T> delete(
        route: String,
        token: String?,
        jsonToSend: String,
        classType: Class<T>
    ): T {
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "No internet connection")
        }
        val response =
            connect("DELETE", route, null, token, jsonToSend)
        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // A 204 reply with Int::class.java returns 204. With any other class the empty
                // body parses to null.
                return if (classType == Int::class.java) {
                    response.responseCode as T
                } else {
                    gson.fromJson(
                        org.apache.commons.io.IOUtils.toString(
                            response.io,
                            "utf-8"
                        ), classType
                    )
                }
            }
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> throw IOException()
        }
    }

    /**
     * The DELETE form of the list call, with the same mapping and the same empty-list fallback as
     * the other list methods.
     */
    @Throws(
        IOException::class,
        NotFoundException::class,
        UnAuthorizeException::class,
        ServerErrorException::class,
        NotImplementedException::class,
        ForbiddenException::class,
        ValidationException::class,
        InternetAccessException::class,
        BadRequestException::class
    )
    fun <T> delete(
        route: String,
        token: String?,
        jsonToSend: String,
        modelType: Type
    ): List<T>? {
        if (!hasInternetConnection()) {
            throw InternetAccessException(getActiveNetworkInfo(), "No Internet connection")
        }
        val response =
            connect("DELETE", route, null, token, jsonToSend)
        when (response.responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )

            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(
                org.apache.commons.io.IOUtils.toString(response.err, "utf-8")
            )
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // A non-list modelType makes this cast throw ClassCastException; any list type
                // gives a list whose elements are not checked against T.
                return gson.fromJson<Any>(
                    org.apache.commons.io.IOUtils.toString(
                        response.io,
                        "utf-8"
                    ), modelType
                ) as MutableList<T>? ?: ArrayList()
            }
            422 -> {
                throw ValidationException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> {
                throw NotImplementedException(
                    org.apache.commons.io.IOUtils.toString(
                        response.err,
                        "utf-8"
                    )
                )
            }
            else -> throw IOException()
        }
    }

    /**
     * No active network, or any exception, counts as offline.
     */
    fun hasInternetConnection(): Boolean {
        // Reports only whether the active network says it is connected. No request is made, so a
        // network that is up but cannot reach the server still passes here and fails later inside
        // connect.
        return try {
            getActiveNetworkInfo()?.isConnected == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A holder returned by connect. Its fields start at 0 and null, and connect overwrites all
     * four, leaving exactly one stream non-null. Because it is declared inner, each instance keeps
     * a reference to its NetworkManager.
     */
    inner class Response {
        /**
         * The raw HTTP status that the verb methods switch on.
         */
        var responseCode = 0
        var contentLength = 0
        /**
         * The success body, set for statuses below 400. The verb methods read it whole with
         * IOUtils.toString before parsing.
         */
        var io: InputStream? = null
        /**
         * The error body for statuses of 400 and above. It is never null in that case, because
         * connect substitutes an empty stream.
         */
        var err: InputStream? = null
    }

    /**
     * Runs after the property initializers, so HTTPS_SCHEMA is already set when gson is built.
     */
    init {
        val builder = GsonBuilder()
        // DEFAULT writes longs as JSON numbers, not as strings.
        builder.setLongSerializationPolicy(LongSerializationPolicy.DEFAULT)
        // Doubles are written as rounded integers
        builder.registerTypeAdapter(Double::class.java, JsonSerializer<Double?> { d, type, jsc ->
            val i = Math.round(
                d!!
            )
            // Math.round rounds half up to a long. So 2.5 gives 3, -2.5 gives -2, 3.49 gives 3,
            // NaN gives 0, and 3e9 gives 3000000000. This only affects toJson; parsing doubles is
            // unchanged.
            JsonPrimitive(i)
        })
        // create() takes the builder's settings at this point, and gson is never reassigned after
        // this.
        gson = builder.create()
    }
}
