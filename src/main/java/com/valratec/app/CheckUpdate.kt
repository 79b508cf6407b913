package com.valratec.app

import androidx.compose.runtime.MutableState

import com.valratec.app.network.AppVersionResponse
import com.valratec.app.utils.UpdateManager

/** Update check. Fetches the `version.json` manifest and falls back once to the
 *  API's app-version endpoint if that fails. If the result is newer than the
 *  installed version and carries an APK URL, it is stored in [updateInfo] so the
 *  Update Available dialog can be shown. All errors are swallowed.
 */
internal suspend fun MainActivity.checkUpdate(
    activityContext: MainActivity,
    updateInfo: MutableState<AppVersionResponse?>,
) {
    // While this is false, the parent-APK rewrite below never runs and apk_url is used as
    // received.
    val isParentFlavor = false
    // Primary: direct manifest fetch.
    var manifest: AppVersionResponse? = try {
        apiService.getAppVersionFromUrl(
            "https://project.example/storage/v1/object/public/downloads/version.json"
        ).sanitized()
    } catch (_: Exception) {
        // Any failure here sends the check to the fallback endpoint.
        null
    }
    if (manifest != null) {
        try {
            if (isParentFlavor && manifest.apk_url.endsWith("/OakFledge.apk")) {
                manifest = manifest.copy(apk_url = manifest.apk_url.removeSuffix("/OakFledge.apk") + "/OakFledge-Parent.apk")
            }
        } catch (_: Exception) {
            // A failed rewrite ends the check with updateInfo unchanged.
            return
        }
    } else {
        // Fallback: the API's app-version endpoint.
        manifest = try {
            val v = apiService.getAppVersion().sanitized()
            if (isParentFlavor && v.apk_url.endsWith("/OakFledge.apk")) {
                v.copy(apk_url = v.apk_url.removeSuffix("/OakFledge.apk") + "/OakFledge-Parent.apk")
            } else v
        } catch (e: Exception) {
            null
        }
    }
    try {
        if (manifest != null && UpdateManager.isUpdateAvailable(manifest.version_code, activityContext)) {
            // A blank apk_url leaves updateInfo as it was, so no dialog appears. A stored value is
            // never cleared here.
            if (manifest.apk_url.isNotBlank()) updateInfo.value = manifest
        }
    } catch (e: Exception) { /* Suppressed */ }
}
