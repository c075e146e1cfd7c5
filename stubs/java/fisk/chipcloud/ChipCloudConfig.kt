// Stands in for ChipCloud's ChipCloudConfig: the select mode and the chip colours.
package fisk.chipcloud

import android.graphics.Color

/**
 * Keeps only the select mode and four colours, set by chained calls.
 */
class ChipCloudConfig {
    internal var mode = ChipCloud.SelectMode.single
    internal var checkedChip = Color.DKGRAY
    internal var checkedText = Color.WHITE
    internal var uncheckedChip = Color.LTGRAY
    internal var uncheckedText = Color.BLACK

    fun selectMode(selectMode: ChipCloud.SelectMode): ChipCloudConfig = apply { mode = selectMode }
    fun checkedChipColor(color: Int): ChipCloudConfig = apply { checkedChip = color }
    fun checkedTextColor(color: Int): ChipCloudConfig = apply { checkedText = color }
    fun uncheckedChipColor(color: Int): ChipCloudConfig = apply { uncheckedChip = color }
    fun uncheckedTextColor(color: Int): ChipCloudConfig = apply { uncheckedText = color }
}
