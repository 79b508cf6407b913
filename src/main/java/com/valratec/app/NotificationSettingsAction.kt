/*
 * Opens the system notification settings page for this app's package, starting it as a new task
 * from the held context.
 */
package com.valratec.app

import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * Opens the notification settings screen for this app.
 */
internal class NotificationSettingsAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start even when the held context is not an
            // Activity.
            context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            // Errors are ignored.
        }
    }
}
