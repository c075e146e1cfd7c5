// Stand-in for MoPub's SdkConfiguration and its Builder: keeps the ad unit id it is given.
package com.mopub.common

class SdkConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build(): SdkConfiguration = SdkConfiguration(adUnitId)
    }
}
