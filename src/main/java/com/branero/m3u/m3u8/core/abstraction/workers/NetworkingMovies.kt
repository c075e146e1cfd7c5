/*
 * Looks up a movie on TheMovieDB by title and gathers its cast and videos into one ExtraInfo.
 * getMovie searches first and takes the id of the first match. It then uses that id for a videos
 * request and a credits request, so the search must finish before either can run. Each request
 * checks connectivity, sends a blocking GET through the inherited connect, and maps the status
 * code: success codes parse the body with gson, listed error codes throw a matching exception
 * holding the error stream text, and any other code throws IOException.
 */
package com.branero.m3u.m3u8.core.abstraction.workers

import android.content.Context

import com.lanlalor.framework.exceptions.BadRequestException
import com.lanlalor.framework.exceptions.ForbiddenException
import com.lanlalor.framework.exceptions.InternetAccessException
import com.lanlalor.framework.exceptions.NotFoundException
import com.lanlalor.framework.exceptions.NotImplementedException
import com.lanlalor.framework.exceptions.ServerErrorException
import com.lanlalor.framework.exceptions.UnAuthorizeException
import com.lanlalor.framework.exceptions.ValidationException
import com.lanlalor.framework.managers.NetworkManager
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.themoviedb.Casting
import com.branero.m3u.m3u8.core.models.themoviedb.ExtraInfo
import com.branero.m3u.m3u8.core.models.themoviedb.MovieDb
import com.branero.m3u.m3u8.core.models.themoviedb.MoviesDb
import com.branero.m3u.m3u8.core.models.themoviedb.Trailers

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLEncoder

import org.apache.commons.io.IOUtils

/**
 * The context supplies both the host string resource and the NetworkManager base. originalTitle is
 * the fixed search term for this instance, so a new title needs a new instance.
 */
class NetworkingMovies(private val context: Context,
                           private val originalTitle: String): NetworkManager(context) {
    @Throws(IOException::class)
    fun getMovie(): ExtraInfo {
        // If the search returns an empty list, movies[0] throws IndexOutOfBoundsException. A null
        // id on the first match throws NullPointerException at the !! on the next line.
        val movies = getMovieInfo()
        val video = getMovieVideo(movies[0].id!!)

        return ExtraInfo().apply {
            // Only the cast list from Casting is kept, and only results from Trailers. The credits
            // request is sent here, after the videos request has already finished.
            this.cast = getMovieCasting(movies[0].id!!).cast
            this.video = video.results
        }
    }

    @Throws(IOException::class)
    private fun getMovieInfo(): List<MovieDb> {
        // The title is URL-encoded as UTF-8, so spaces and accents survive in the query; for
        // example "La casa" becomes "La+casa". language=es requests Spanish-language fields.
        val url = "${context.getString(R.string.host_themoviedb)}search/movie?api_key=YOUR_TMDB_API_KEY&query=${URLEncoder.encode(originalTitle, "UTF-8")}&language=es"
        val httpManagerResponse: NetworkManager.Response
        // When there is no connection, no request is attempted. InternetAccessException carries
        // the active network info so the caller can see the state.
        if (hasInternetConnection()) {
            httpManagerResponse = connect("GET", url, null, null, null)
        } else {
            throw InternetAccessException(getActiveNetworkInfo(), "no internet connection")
        }

        // Codes 200 to 204 count as success and are parsed. Each listed error code maps to its own
        // exception type. 422 is written as a literal because HttpURLConnection has no constant
        // for it.
        when (httpManagerResponse.responseCode) {
            HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE, HttpURLConnection.HTTP_NO_CONTENT ->
                return gson.fromJson(IOUtils.toString(httpManagerResponse.io!!, "utf-8"), MoviesDb::class.java).results
            // Error bodies come from the err stream rather than io and are read whole as UTF-8
            // text to form the exception message.
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            422 -> throw ValidationException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> throw NotImplementedException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            else -> throw IOException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
        }
    }

    @Throws(IOException::class)
    private fun getMovieVideo(movieId: Int): Trailers {
        // The id goes into the path; for example id 550 gives movie/550/videos. As with the
        // search, language=es is sent.
        val url = "${context.getString(R.string.host_themoviedb)}movie/${movieId}/videos?api_key=YOUR_TMDB_API_KEY&language=es"
        val httpManagerResponse: NetworkManager.Response
        if (hasInternetConnection()) {
            httpManagerResponse = connect("GET", url, null, null, null)
        } else {
            throw InternetAccessException(getActiveNetworkInfo(), "no internet connection")
        }

        when (httpManagerResponse.responseCode) {
            HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE, HttpURLConnection.HTTP_NO_CONTENT ->
                return gson.fromJson(IOUtils.toString(httpManagerResponse.io!!, "utf-8"), Trailers::class.java)
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            422 -> throw ValidationException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> throw NotImplementedException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            else -> throw IOException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
        }
    }

    @Throws(IOException::class)
    private fun getMovieCasting(movieId: Int): Casting {
        // Unlike the search and videos requests, the credits request sends no language parameter.
        val url = "${context.getString(R.string.host_themoviedb)}movie/${movieId}/credits?api_key=YOUR_TMDB_API_KEY"
        val httpManagerResponse: NetworkManager.Response
        if (hasInternetConnection()) {
            httpManagerResponse = connect("GET", url, null, null, null)
        } else {
            throw InternetAccessException(getActiveNetworkInfo(), "no internet connection")
        }

        // Uses the same status mapping as the search, so callers can handle failures from all
        // three requests with one set of catch clauses.
        when (httpManagerResponse.responseCode) {
            HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_ACCEPTED,
            HttpURLConnection.HTTP_NOT_AUTHORITATIVE, HttpURLConnection.HTTP_NO_CONTENT ->
                return gson.fromJson(IOUtils.toString(httpManagerResponse.io!!, "utf-8"), Casting::class.java)
            HttpURLConnection.HTTP_BAD_REQUEST -> throw BadRequestException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_UNAUTHORIZED -> throw UnAuthorizeException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            422 -> throw ValidationException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_INTERNAL_ERROR -> throw ServerErrorException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            HttpURLConnection.HTTP_NOT_IMPLEMENTED -> throw NotImplementedException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
            else -> throw IOException(IOUtils.toString(httpManagerResponse.err!!, "utf-8"))
        }
    }
}
