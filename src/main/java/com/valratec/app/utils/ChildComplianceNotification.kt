package com.valratec.app.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** The child's always-visible status notification needs notifications allowed for the app. */
object ChildComplianceNotification {
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}
