// Stand-in for the Facebook SDK's FacebookCallback: how a request ends (success, cancel or error).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
