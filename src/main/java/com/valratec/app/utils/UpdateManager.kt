package com.valratec.app.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

/** Compares a published version with the one installed on this phone. */
object UpdateManager {
    fun isUpdateAvailable(versionCode: Int, context: Context): Boolean =
        versionCode > installedVersionCode(context)

    private fun installedVersionCode(context: Context): Long {
        val info: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
        else @Suppress("DEPRECATION") info.versionCode.toLong()
    }
}
