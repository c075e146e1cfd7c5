// Stand-in for MoPub's SdkConfiguration and its Builder: the ad service is not rebuilt, so it keeps nothing.
package com.mopub.common

class SdkConfiguration private constructor() {
    class Builder(adUnitId: String) {
        fun build(): SdkConfiguration = SdkConfiguration()
    }
}
