// Stand-in for Google Play services' Task: an already finished task holding a result or an exception.
package com.google.android.gms.tasks

class Task<R>(private val result: R?, private val exception: Exception?) {

    /** Gives the result, or throws the task's exception: as it is if it is an X, wrapped otherwise. */
    fun <X : Throwable> getResult(type: Class<X>): R? {
        exception?.let { throw if (type.isInstance(it)) type.cast(it) else RuntimeException(it) }
        return result
    }
}
