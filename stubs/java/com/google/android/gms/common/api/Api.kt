// Stand-in for Google Play services' Api: an API added to a GoogleApiClient, with its option type O.
package com.google.android.gms.common.api

class Api<O>
