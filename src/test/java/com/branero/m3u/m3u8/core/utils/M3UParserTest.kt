/*
 * Parses a small playlist from memory and checks each item's name, icon and URL.
 */
package com.branero.m3u.m3u8.core.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class M3UParserTest {
    @Test
    fun parsesEntriesAttributesBlankLinesAndBareUrls() {
        val text = """
            #EXTM3U

            #EXTINF:-1 tvg-id="one" tvg-logo="http://localhost/one.png" group-title="Cine, series",Canal Uno, HD
            http://localhost/one.m3u8

            #EXTVLCOPT:http-user-agent=x
            #EXTINF:0,Película, parte 2
            http://localhost/two.mkv
            http://localhost/bare.ts
        """.trimIndent()

        val items = M3UParser.parseFile(text.byteInputStream()).playlistItems!!

        // Three items: blank lines, the #EXTM3U header and the #EXTVLCOPT option add none, while
        // the bare URL adds one of its own.
        assertEquals(3, items.size)
        // The name is everything after the comma that ends the attributes, so commas inside the
        // quoted group-title and inside the name itself are kept.
        assertEquals("Canal Uno, HD", items[0].name)
        assertEquals("http://localhost/one.png", items[0].icon)
        assertEquals("http://localhost/one.m3u8", items[0].url)
        assertEquals("Película, parte 2", items[1].name)
        assertNull(items[1].icon)
        assertEquals("http://localhost/two.mkv", items[1].url)
        assertEquals("http://localhost/bare.ts", items[2].url)
        assertEquals("http://localhost/bare.ts", items[2].name)
        assertNull(items[2].icon)
    }
}
