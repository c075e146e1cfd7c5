// Stands in for ChipCloud: puts one chip per addChip into the given container. In single mode a tap
// checks a chip and unchecks the others (a tap on the checked chip unchecks it); mandatory mode keeps
// exactly one chip checked. Each change reaches the listener.
package fisk.chipcloud

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class ChipCloud(private val context: Context, private val layout: ViewGroup, private val config: ChipCloudConfig) {

    enum class SelectMode { single, mandatory }

    private val chips = ArrayList<TextView>()
    private var listener: ChipListener? = null

    fun addChip(label: Any) {
        val density = context.resources.displayMetrics.density
        val chip = TextView(context)
        chip.text = label.toString()
        chip.gravity = Gravity.CENTER
        chip.setPadding((14 * density).toInt(), (6 * density).toInt(), (14 * density).toInt(), (6 * density).toInt())
        val index = chips.size
        chip.setOnClickListener { tap(index) }
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins((4 * density).toInt(), (4 * density).toInt(), (4 * density).toInt(), (4 * density).toInt())
        chip.layoutParams = params
        chips.add(chip)
        paint(chip, false)
        layout.addView(chip)
    }

    fun setChecked(index: Int) {
        select(index, false)
    }

    fun setListener(listener: ChipListener?) {
        this.listener = listener
    }

    private fun tap(index: Int) {
        if (!chips[index].isSelected) select(index, true)
        else if (config.mode == SelectMode.single) change(index, false, true)
    }

    /** Unchecks the other chips (not a user click), then checks this one. */
    private fun select(index: Int, userClick: Boolean) {
        chips.indices.filter { it != index && chips[it].isSelected }.forEach { change(it, false, false) }
        if (!chips[index].isSelected) change(index, true, userClick)
    }

    private fun change(index: Int, checked: Boolean, userClick: Boolean) {
        paint(chips[index], checked)
        listener?.chipCheckedChange(index, checked, userClick)
    }

    private fun paint(chip: TextView, checked: Boolean) {
        chip.isSelected = checked
        chip.setTextColor(if (checked) config.checkedText else config.uncheckedText)
        val shape = GradientDrawable()
        shape.cornerRadius = 16 * context.resources.displayMetrics.density
        shape.setColor(if (checked) config.checkedChip else config.uncheckedChip)
        shape.setStroke(context.resources.displayMetrics.density.toInt().coerceAtLeast(1), config.checkedChip)
        chip.background = shape
    }
}
