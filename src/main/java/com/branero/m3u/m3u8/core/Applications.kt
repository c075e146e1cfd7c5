/*
 * Starts process-wide libraries when the app process starts: Joda time zone data, Facebook
 * analytics and Audience Network come first. The method then returns early inside the Audience
 * Network ad process, so MoPub, AdMob, AppLovin, the ObjectBox store, vector resources and
 * OneSignal start only in the main process.
 */
package com.branero.m3u.m3u8.core

import android.support.multidex.MultiDexApplication
import android.content.res.Configuration
import android.support.v7.app.AppCompatDelegate
import com.applovin.sdk.AppLovinSdk
import com.facebook.FacebookSdk
import com.facebook.ads.AudienceNetworkAds
import com.facebook.appevents.AppEventsLogger
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.MyObjectBox
import com.google.android.gms.ads.MobileAds
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.onesignal.OneSignal
import io.objectbox.BoxStore
import net.danlew.android.joda.JodaTimeAndroid

class Applications : MultiDexApplication() {
    /**
     * Stays null until onCreate builds the ObjectBox store, and stays null for good in the
     * Audience Network ad process.
     */
    var boxStore: BoxStore? = null

    override fun onCreate() {
        super.onCreate()
        JodaTimeAndroid.init(this)

        FacebookSdk.sdkInitialize(applicationContext);
        AppEventsLogger.activateApp(this);

        AudienceNetworkAds.initialize(this)
        // Everything after this check belongs to the main app process only.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            return
        }

        MoPub.initializeSdk(this, SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build(), null)

        MobileAds.initialize(this, getString(R.string.admob_id))
        AppLovinSdk.initializeSdk(this)

        // Opens the ObjectBox database generated from the models package; other code reaches it
        // through this application instance.
        boxStore = MyObjectBox.builder()
                .androidContext(this@Applications)
                .build()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        OneSignal.startInit(this)
                .init();
        OneSignal.setSubscription(true);
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
    }
}
