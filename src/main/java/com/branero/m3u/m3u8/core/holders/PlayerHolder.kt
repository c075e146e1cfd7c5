/*
 * Caches a player row's name and image views; both ids and a non-null item view are required at
 * construction.
 */
package com.branero.m3u.m3u8.core.holders

import android.view.View
import android.widget.ImageView
import com.lanlalor.framework.holders.Holder
import com.lanlalor.framework.views.TextView
import com.branero.m3u.m3u8.R

class PlayerHolder(itemView: View?) : Holder(itemView) {

    var name: TextView = itemView!!.findViewById(R.id.name)
    var image: ImageView = itemView!!.findViewById(R.id.image)

}
