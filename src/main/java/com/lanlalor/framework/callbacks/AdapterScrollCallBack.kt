package com.lanlalor.framework.callbacks

/** Told each adapter position as it is bound, so lists can load their next page near the end. */
interface AdapterScrollCallBack {
    fun onScrollEnded(position: Int)
}
