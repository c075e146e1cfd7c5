/*
 * Caches one row's name view; both the item view and its name id must be present.
 */
package com.branero.m3u.m3u8.core.holders

import android.view.View
import com.lanlalor.framework.holders.Holder
import com.lanlalor.framework.views.TextView
import com.branero.m3u.m3u8.R

class CategoryHolder(itemView: View?) : Holder(itemView) {

    var name: TextView = itemView!!.findViewById(R.id.name)

}
