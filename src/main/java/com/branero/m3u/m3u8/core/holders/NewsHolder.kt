/*
 * Caches a news card's name, image, creation text, ad and card views at construction; any id the
 * layout lacks leaves its nullable field null.
 */
package com.branero.m3u.m3u8.core.holders

import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import com.lanlalor.framework.holders.Holder
import com.lanlalor.framework.views.TextView
import com.branero.m3u.m3u8.R
import com.google.android.gms.ads.AdView

class NewsHolder(itemView: View) : Holder(itemView) {

    var name: TextView? = itemView.findViewById(R.id.name)
    var image: ImageView? = itemView.findViewById(R.id.image)
    var createAt: TextView? = itemView.findViewById(R.id.createAt)
    var ads: AdView? = itemView.findViewById(R.id.adView)
    var news: CardView? = itemView.findViewById(R.id.news)

}
