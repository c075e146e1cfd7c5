// Stand-in for the Facebook SDK's AccessToken: the token that came back from the login request, with
// the profile (JSON text) that came back beside it, which GraphRequest's "me" request answers with.
package com.facebook

class AccessToken(val token: String, internal val profile: String?)
