/*
 * Caches the avatar, name and job views of one cast or crew row at construction; each id must
 * exist in the layout because the fields are non-null.
 */
package com.branero.m3u.m3u8.core.holders

import android.view.View
import com.lanlalor.framework.holders.Holder
import com.lanlalor.framework.views.TextView
import com.branero.m3u.m3u8.R
import de.hdodenhof.circleimageview.CircleImageView

class CastAndCrewHolder(itemView: View) : Holder(itemView) {

    var avatar: CircleImageView = itemView.findViewById(R.id.avatar)
    var name: TextView = itemView.findViewById(R.id.name)
    var job: TextView = itemView.findViewById(R.id.job)
}
