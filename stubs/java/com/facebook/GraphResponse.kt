// Stand-in for the Facebook SDK's GraphResponse: a Graph request's answer, or its error.
package com.facebook

import org.json.JSONObject

class GraphResponse(val jsonObject: JSONObject?, val error: FacebookRequestError?)
