// Stand-in for Audience Network's AdError: an ad was not loaded.
package com.facebook.ads

class AdError
