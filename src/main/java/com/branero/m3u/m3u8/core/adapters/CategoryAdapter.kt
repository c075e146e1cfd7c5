/*
 * Shows each Genres entry as a category card that holds only the genre's name.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.CategoryHolder
import com.branero.m3u.m3u8.core.models.Genres

class CategoryAdapter(context: Context?, dataSet: List<Genres>?)
    : CollectionAdapter<Genres, CategoryHolder>(context, dataSet) {

    override fun createHolder(cardView: View?, viewType: Int): CategoryHolder {
        return CategoryHolder(cardView)
    }

    override fun bindHolder(item: Genres?, holder: CategoryHolder?, position: Int) {
        // Both parameters are nullable in the signature, but a null holder or item throws
        // NullPointerException here.
        holder!!.name.text = item!!.name
    }

    override fun getCardViewResource(): Int {
        return R.layout.cardview_category_item
    }

}
