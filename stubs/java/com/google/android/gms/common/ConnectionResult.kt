// Stand-in for Google Play services' ConnectionResult: what a failed connection would report (none fails here).
package com.google.android.gms.common

class ConnectionResult(val errorCode: Int)
