// Stand-in for Google Play services' ConnectionResult: a failed connection (none fails here).
package com.google.android.gms.common

class ConnectionResult
