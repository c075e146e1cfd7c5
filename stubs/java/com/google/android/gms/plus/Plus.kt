// Stand-in for Google Plus' Plus: only its API, to add to a GoogleApiClient.
package com.google.android.gms.plus

import com.google.android.gms.common.api.Api

object Plus {
    @JvmField
    val API = Api<Any>()
}
