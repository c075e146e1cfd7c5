// Stand-in for Google Play services' Status: the outcome of a call (0 is success).
package com.google.android.gms.common.api

class Status(val statusCode: Int, val statusMessage: String? = null)
