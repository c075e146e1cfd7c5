/*
 * Callback pair receiving either a possibly null Session or the failure.
 */
package com.branero.m3u.m3u8.core.abstraction.interfaces

import com.lanlalor.framework.models.Session

interface onReturnSession {
    fun onSession(session: Session?)
    fun onSessionException(e: Exception?)
}
