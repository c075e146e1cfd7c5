// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers later, on the main thread,
// from the profile that came back with the token (only the fields asked for in "fields"), or with a
// GraphResponse error when no profile came back.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(private val accessToken: AccessToken?, private val callback: GraphJSONObjectCallback?) {
    private var parameters = Bundle()

    interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse)
    }

    fun setParameters(parameters: Bundle) {
        this.parameters = parameters
    }

    fun executeAsync() {
        Handler(Looper.getMainLooper()).post {
            val profile = accessToken?.profile
            if (profile == null) {
                callback?.onCompleted(null, GraphResponse(FacebookRequestError()))
            } else {
                val me = pick(JSONObject(profile))
                callback?.onCompleted(me, GraphResponse(null))
            }
        }
    }

    /** Keeps the fields named in "fields" (a modifier such as "picture.width(200)" names "picture"). */
    private fun pick(profile: JSONObject): JSONObject {
        val fields = parameters.getString("fields") ?: return profile
        val me = JSONObject()
        for (field in fields.split(',')) {
            val key = field.trim().substringBefore('.')
            if (profile.has(key)) me.put(key, profile.get(key))
        }
        return me
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?): GraphRequest =
            GraphRequest(accessToken, callback)
    }
}
