/*
 * Callable that opens the system location-settings screen after briefly lifting the settings
 * guard.
 */
package com.valratec.app

import android.content.Context
import android.content.Intent
import com.valratec.app.utils.SettingsGuardManager

class ChildLocationSettingsAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The unlock is granted first, so it is already in effect when the settings screen opens.
        SettingsGuardManager.grantTemporaryUnlock(5)
        try {
            context.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {}
    }
}
