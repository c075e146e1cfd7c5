// Stand-in for Google Mobile Ads' AdView: a plain view that never shows an ad.
// Layouts may carry app:adSize and app:adUnitId (stubs/res/values/ads_attrs.xml); they are not read.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** No ad is ever filled: the slot stays empty. */
    fun loadAd(request: AdRequest) {
    }

    fun destroy() {
    }

    // Empty: takes no room unless the layout gives it an exact size.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))
    }
}
