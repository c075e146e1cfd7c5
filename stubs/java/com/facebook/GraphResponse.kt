// Stand-in for the Facebook SDK's GraphResponse: a Graph request's answer, with its error when it failed.
package com.facebook

class GraphResponse(val error: FacebookRequestError?)
