// Stand-in for Audience Network's AdError: why an ad was not loaded.
package com.facebook.ads

class AdError(val errorCode: Int, val errorMessage: String)
