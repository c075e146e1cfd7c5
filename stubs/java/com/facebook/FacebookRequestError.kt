// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed.
package com.facebook

class FacebookRequestError(val errorMessage: String)
