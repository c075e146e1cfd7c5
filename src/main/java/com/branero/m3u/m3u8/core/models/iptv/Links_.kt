// Stands in for the ObjectBox generator's output: the Links properties that queries name.
package com.branero.m3u.m3u8.core.models.iptv

import io.objectbox.Property

object Links_ {
    @JvmField
    val name = Property(Links::class.java, "name")
}
