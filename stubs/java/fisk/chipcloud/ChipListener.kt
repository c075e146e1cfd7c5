// Stands in for ChipCloud's ChipListener: told when a chip is checked or unchecked, and whether a
// tap (userClick) or the code did it.
package fisk.chipcloud

interface ChipListener {
    fun chipCheckedChange(index: Int, checked: Boolean, userClick: Boolean)
}
