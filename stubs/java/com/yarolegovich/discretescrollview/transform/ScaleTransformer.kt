// Stands in for DiscreteScrollView's ScaleTransformer: the centre item at full size, the others
// scaled down toward the min scale by their distance from the centre.
package com.yarolegovich.discretescrollview.transform

import android.view.View
import kotlin.math.abs

class ScaleTransformer private constructor(private val minScale: Float) {

    /** [position] is the item's distance from the centre in item widths (0 = centred). */
    fun transformItem(item: View, position: Float) {
        val scale = 1f - (1f - minScale) * minOf(1f, abs(position))
        item.scaleX = scale
        item.scaleY = scale
    }

    class Builder {
        private var minScale = 0.8f

        fun setMinScale(scale: Float): Builder {
            minScale = scale
            return this
        }

        fun build(): ScaleTransformer = ScaleTransformer(minScale)
    }
}
