package com.valratec.app.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.app.NotificationCompat
import com.valratec.app.MainActivity
import com.valratec.app.R
import com.valratec.app.network.FcmTokenPayload
import com.valratec.app.receivers.RequestActionReceiver
import com.valratec.app.di.NetworkEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ValraTecMessagingService {

    companion object {
        private const val CHANNEL_ID = "enkrova_parent_alerts"
        private const val CHANNEL_NAME = "Willow Burrow Family Alerts & Requests"

        const val EXTRA_OPEN_ALERTS = "open_alerts"
        const val EXTRA_ALERT_ID = "alert_id"
        const val EXTRA_ALERT_TAG = "alert_tag"
        const val EXTRA_DEVICE_ID = "device_id"

        // Simple in-memory de-dup to avoid re-posting the same notification
        // for a short window.
        private val recentlyShown = ConcurrentHashMap<String, Long>()

        /**
         * Single entry point for handling an incoming push notification.
         *
         * @param alertId Stable alert/request id, used for de-duplication and to
         *   derive the notification ID.
         */
        fun handleIncomingPush(
            context: Context,
            title: String,
            body: String,
            alertId: String? = null,
            alertTag: String? = null,
            deviceName: String? = null,
            requestedMinutes: Int? = null,
            deviceId: String? = null
        ) {
            // The same timestamp is used both to prune old entries and to stamp the new keys.
            val now = System.currentTimeMillis()
            // Drop entries older than 30 min so the map doesn't grow forever.
            recentlyShown.entries.removeIf { now - it.value > 30 * 60 * 1000L }
            // Dedupe by alertId when present, else fall back to title+body.
            val key = alertId?.let { "id:$it" } ?: "$title|$body"
            // A repeat is dropped if its key was seen in the last 30 minutes, so the same text
            // under a new alert id still notifies.
            if (recentlyShown.containsKey(key)) return
            recentlyShown[key] = now

            val notifId = notificationIdFor(alertId)
            // Action buttons only for extension requests with a known alert id.
            val actions: List<NotificationCompat.Action> =
                if (alertTag == "EXTENSION_REQUEST" && !alertId.isNullOrBlank()) {
                    // The actions get the same id the notification is posted under.
                    RequestActionReceiver.actionsFor(
                        context                  = context,
                        notificationId           = notifId,
                        alertId                  = alertId,
                        deviceName               = deviceName ?: "your child",
                        title                    = title,
                        requestedMinutes         = requestedMinutes
                    )
                } else emptyList()
            showNotification(context, notifId, title, body, alertId, alertTag, actions, deviceId = deviceId)
        }

        /**
         * Returns a stable Int notification ID derived from an alert UUID, or
         * falls back to a time-based ID for non-alert push messages.
         */
        fun notificationIdFor(alertId: String?): Int {
            // Time-based ids fall in 0..99,999. Masking with 0x3FFFFFFF clears the sign bit, so
            // alert ids fall in 100,000..1,173,841,823 and still fit in an Int. A hashCode of -5
            // becomes 1,073,741,819 + 100,000.
            if (alertId.isNullOrBlank()) return (System.currentTimeMillis() % 100000).toInt()
            // Offset so we don't collide with the time-based IDs.
            return (alertId.hashCode() and 0x3FFFFFFF) + 100_000
        }

        fun showNotification(
            context: Context,
            notificationId: Int,
            title: String,
            body: String,
            alertId: String? = null,
            alertTag: String? = null,
            actions: List<NotificationCompat.Action> = emptyList(),
            alert: Boolean = true,
            deviceId: String? = null
        ) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Instant notifications for child focus requests and safety alerts."
                enableVibration(true)
                setShowBadge(true)
            }
            // Creating a channel whose id already exists does not change its importance, so
            // repeating this on every post is harmless.
            manager.createNotificationChannel(channel)

            // Tapping the notification opens the alerts screen.
            val activityIntent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is required when the context is not an Activity. CLEAR_TOP with
                // SINGLE_TOP reuses an existing MainActivity, which then receives these extras as
                // a new intent instead of a second copy.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(EXTRA_OPEN_ALERTS, true)
                alertId?.let { putExtra(EXTRA_ALERT_ID, it) }
                alertTag?.let { putExtra(EXTRA_ALERT_TAG, it) }
                // Only pass a non-blank device id.
                deviceId?.takeIf { it.isNotBlank() }?.let { putExtra(EXTRA_DEVICE_ID, it) }
            }
            // The request code is the notification id, so each notification keeps its own
            // PendingIntent. Reusing an id with FLAG_UPDATE_CURRENT replaces the extras of the
            // earlier intent.
            val pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // If decoding fails or returns null, the notification is shown without a large icon.
            val logoBitmap = try {
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_brand_logo)
            } catch (_: Throwable) { null }

            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_brand)
                .also { b -> logoBitmap?.let { b.setLargeIcon(it) } }
                .apply {
                    actions.forEach { addAction(it) }
                    if (alert) {
                        setDefaults(Notification.DEFAULT_ALL)
                    } else {
                        // Update content silently without sound/vibration.
                        setOnlyAlertOnce(true)
                        setSilent(true)
                    }
                }
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            // Posting with an id that is already showing replaces that notification.
            manager.notify(notificationId, builder.build())
        }

        fun sendTokenToServer(context: Context, token: String) {
            // This runs on a fresh IO scope that nothing cancels or awaits. A failure is only
            // logged and never retried.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val appContext = context.applicationContext
                    val entryPoint = EntryPointAccessors.fromApplication(appContext, NetworkEntryPoint::class.java)
                    val apiService = entryPoint.apiService()
                    val payload = FcmTokenPayload(token)
                    apiService.registerFcmToken(payload)
                    Log.d("FCM", "Successfully pushed FCM token to server.")
                } catch (e: Exception) {
                    Log.e("FCM", "Failed to register FCM token: ${e.message}")
                }
            }
        }
    }
}
