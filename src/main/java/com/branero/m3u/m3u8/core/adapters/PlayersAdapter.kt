/*
 * Shows each Player as a card in the cardview_players_items layout, with the player's name and its
 * icon.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.PlayerHolder
import com.branero.m3u.m3u8.core.models.iptv.Player

class PlayersAdapter(context: Context?, dataSet: MutableList<Player>?)
    : CollectionAdapter<Player, PlayerHolder>(context, dataSet) {

    private val TAG = "PlayersAdapter"

    override fun getCardViewResource(): Int = R.layout.cardview_players_items

    override fun createHolder(cardView: View?, viewType: Int): PlayerHolder = PlayerHolder(cardView)

    override fun bindHolder(item: Player?, holder: PlayerHolder?, position: Int) {
        holder!!.name.text = item!!.name
        // icon is used as a drawable resource id, and item, holder and icon must all be non-null
        // or the assertions throw.
        holder.image.setImageResource(item.icon!!)
    }

}
