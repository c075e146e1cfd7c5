// Stands in for the ObjectBox generator's output: the store's entry point, built on the io.objectbox
// replacement in stubs/ (the generator and its native library can't run here).
package com.branero.m3u.m3u8.core.models

import io.objectbox.BoxStoreBuilder

object MyObjectBox {
    @JvmStatic
    fun builder(): BoxStoreBuilder = BoxStoreBuilder()
}
