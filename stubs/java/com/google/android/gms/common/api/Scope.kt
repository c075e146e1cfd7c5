// Stand-in for Google Play services' Scope: one access scope asked for at sign-in.
package com.google.android.gms.common.api

class Scope(scopeUri: String)
