// Stand-in for Google Play services' GoogleApiClient with its Builder and OnConnectionFailedListener:
// there is no service to connect to, so it never fails.
package com.google.android.gms.common.api

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult

class GoogleApiClient private constructor() {

    interface OnConnectionFailedListener {
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    class Builder(context: Context) {
        fun enableAutoManage(activity: FragmentActivity, listener: OnConnectionFailedListener?): Builder = this

        fun <O> addApi(api: Api<O>, options: O): Builder = this

        fun addApi(api: Api<*>): Builder = this

        fun build(): GoogleApiClient = GoogleApiClient()
    }
}
