// Stands in for NavigationTabStrip: a row of tab titles (from app:nts_titles) that follows a
// ViewPager; a tap on a title switches the page.
package com.gigamole.navigationtabstrip

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class NavigationTabStrip(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var pager: ViewPager? = null

    init {
        orientation = HORIZONTAL
        if (background == null) setBackgroundColor(Color.rgb(0x21, 0x21, 0x21))
        val a = context.obtainStyledAttributes(attrs, R.styleable.NavigationTabStrip)
        val titles = a.getTextArray(R.styleable.NavigationTabStrip_nts_titles).orEmpty()
        a.recycle()
        val pad = (12 * resources.displayMetrics.density).toInt()
        titles.forEachIndexed { index, title ->
            val tab = TextView(context)
            tab.text = title
            tab.gravity = Gravity.CENTER
            tab.setTextColor(Color.WHITE)
            tab.setPadding(pad / 2, pad, pad / 2, pad)
            tab.setOnClickListener { setTabIndex(index) }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        select(0)
    }

    /** Follows the pager's page and selects its title; call it once the pager has its adapter. */
    fun setViewPager(viewPager: ViewPager?) {
        pager = viewPager
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(viewPager?.currentItem ?: 0)
    }

    /** Selects the title and shows its page. */
    fun setTabIndex(index: Int) {
        select(index)
        pager?.currentItem = index
    }

    private fun select(index: Int) {
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as TextView
            tab.isSelected = i == index
            tab.alpha = if (i == index) 1f else 0.6f
            tab.setTypeface(null, if (i == index) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
