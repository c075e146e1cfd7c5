// Stand-in for the Facebook SDK's AccessToken: what a successful login request gives, with the profile
// (JSON text) that came back beside the token, which GraphRequest's "me" request answers with.
package com.facebook

class AccessToken(internal val profile: String?)
