/*
 * Fetches a PackageUpdate in the background: doInBackground formats the package_api string
 * resource with the value 33, then has the inherited networkManager GET that URL and deserialize
 * the reply.
 */
package com.branero.m3u.m3u8.core.workers

import android.content.Context

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.PackageUpdate

class GetPackageTask (context: Context, callBack: BackgroundTaskCallBack<PackageUpdate>) : BackgroundTask<PackageUpdate>(context, callBack) {
	override fun doInBackground(): PackageUpdate {
		val url = context.getString(R.string.package_api, 33)
		return networkManager.get(url, null, PackageUpdate::class.java)
	}
}
