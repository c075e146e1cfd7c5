// Stands in for DiscreteScrollView: a horizontal RecyclerView that settles one item in the centre,
// scales the side items with its ScaleTransformer and reports the centre item as it changes.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import kotlin.math.abs

/**
 * Lays items out in a horizontal LinearLayoutManager with a LinearSnapHelper, and pads the first
 * and last items by half the spare width so they can also reach the centre. After each layout or
 * scroll, each child's offset from the centre, measured in its own widths, goes to the
 * ScaleTransformer. Listeners get the settled position (updated only while idle), the child
 * nearest the centre, and the settled item's offset clamped to -1..1, or 1 when that item is off
 * screen.
 */
class DiscreteScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    /** Told while the list scrolls: the settled item, the item now nearest the centre, and how far (-1..1) it has moved. */
    interface ScrollListener<T : ViewHolder> {
        fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: T?, newCurrent: T?)
    }

    private var transformer: ScaleTransformer? = null
    private val scrollListeners = ArrayList<ScrollListener<ViewHolder>>()
    private var current = 0

    /** Adapter position of the item settled in the centre. */
    val currentItem: Int
        get() = current

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        LinearSnapHelper().attachToRecyclerView(this)
        // The first and last items get side room so that they too can sit in the centre.
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                val position = parent.getChildAdapterPosition(view)
                val last = state.itemCount - 1
                if (position != 0 && position != last) return
                val width = view.layoutParams.width
                val itemWidth = when {
                    width >= 0 -> width
                    width == ViewGroup.LayoutParams.MATCH_PARENT -> parent.width
                    else -> view.run { measure(0, 0); measuredWidth }
                }
                val side = maxOf(0, (parent.width - itemWidth) / 2)
                if (position == 0) outRect.left = side
                if (position == last) outRect.right = side
            }
        })
    }

    fun setItemTransformer(transformer: ScaleTransformer) {
        this.transformer = transformer
        transformItems()
    }

    fun addScrollListener(listener: ScrollListener<ViewHolder>) {
        scrollListeners.add(listener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidateItemDecorations()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        transformItems()
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        transformItems()
        val centre = centreChild() ?: return
        val newPosition = getChildAdapterPosition(centre)
        if (newPosition == NO_POSITION) return
        if (scrollState == SCROLL_STATE_IDLE) current = newPosition
        val currentView = layoutManager?.findViewByPosition(current)
        val moved = if (currentView == null || currentView.width == 0) 1f
            else ((width / 2f - (currentView.left + currentView.right) / 2f) / currentView.width).coerceIn(-1f, 1f)
        for (listener in scrollListeners) {
            listener.onScroll(moved, current, newPosition, findViewHolderForAdapterPosition(current), getChildViewHolder(centre))
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) {
            centreChild()?.let { getChildAdapterPosition(it) }?.takeIf { it != NO_POSITION }?.let { current = it }
        }
    }

    private fun centreChild(): View? {
        val middle = width / 2f
        return (0 until childCount).map { getChildAt(it) }
            .minByOrNull { abs((it.left + it.right) / 2f - middle) }
    }

    private fun transformItems() {
        val transformer = transformer ?: return
        val middle = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.width == 0) continue
            transformer.transformItem(child, ((child.left + child.right) / 2f - middle) / child.width)
        }
    }
}
