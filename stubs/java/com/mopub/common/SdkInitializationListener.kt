// Stand-in for MoPub's SdkInitializationListener: the type of MoPub.initializeSdk's last argument.
package com.mopub.common

interface SdkInitializationListener
