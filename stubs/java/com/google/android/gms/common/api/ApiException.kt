// Stand-in for Google Play services' ApiException: a call that failed with a Status.
package com.google.android.gms.common.api

class ApiException(status: Status) : Exception("${status.statusCode}: ${status.statusMessage}")
