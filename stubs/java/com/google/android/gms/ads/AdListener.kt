// Stand-in for Google Mobile Ads' AdListener: no ad is ever shown, so nothing calls it here.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClosed() {
    }
}
