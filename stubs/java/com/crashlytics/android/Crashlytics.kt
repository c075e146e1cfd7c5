// Stand-in for Crashlytics: crash reports are not sent anywhere here.
package com.crashlytics.android

class Crashlytics
