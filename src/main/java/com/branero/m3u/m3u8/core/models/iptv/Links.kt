package com.branero.m3u.m3u8.core.models.iptv

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.io.Serializable

/**
 * A saved or served IPTV list: its name and the url of the playlist (or stream). Stored in the
 * box, read from the backend's JSON, and handed between screens as an extra.
 */
@Entity
class Links : Serializable {
    @Id
    var id: Long = 0

    var name: String? = null

    var url: String? = null

    var image: String? = null

    /** Only type 1 is shown as a list; lists created in the app and rows without it count as 1. */
    var type: Int = 1

    var active: Int = 0
}
