// Stand-in for Google Play services' GoogleApiClient with its Builder and OnConnectionFailedListener:
// there is no service to connect to, so it keeps only the APIs it was built with and never fails.
package com.google.android.gms.common.api

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult

class GoogleApiClient private constructor(val apis: List<Api<*>>) {

    interface OnConnectionFailedListener {
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    class Builder(context: Context) {
        private val apis = ArrayList<Api<*>>()

        fun enableAutoManage(activity: FragmentActivity, listener: OnConnectionFailedListener?): Builder = this

        fun <O> addApi(api: Api<O>, options: O): Builder = addApi(api)

        fun addApi(api: Api<*>): Builder {
            apis.add(api)
            return this
        }

        fun build(): GoogleApiClient = GoogleApiClient(apis.toList())
    }
}
