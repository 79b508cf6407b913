/*
 * Turns taps on the more-time notification buttons into backend calls and then replaces that
 * notification with a result card. actionsFor and buildAction pack the notification id, alert id,
 * device, title and minute choice into broadcast PendingIntents, and onReceive reads the same
 * extras back when a button fires. onReceive runs the grant or decline call off the main thread
 * within an 8-second limit, then re-posts under the same notification id. On failure it rebuilds
 * the buttons through actionsFor with the original extras, so the parent can retry as often as
 * needed.
 */
package com.valratec.app.receivers

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.valratec.app.R
import com.valratec.app.di.NetworkEntryPoint
import com.valratec.app.network.GrantPayload
import com.valratec.app.services.ValraTecMessagingService
import com.valratec.app.ui.parent.declineRequest
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Handles the APPROVE / DECLINE more-time actions on the parent's
 * "screen time request" notification (shown by [ValraTecMessagingService]).
 *
 * Approve grants the chosen minutes through the backend; decline clears the
 * pending request. The PendingResult from goAsync() is finished on every path.
 */
class RequestActionReceiver : BroadcastReceiver() {

    /**
     * All extras are read up front on the main thread, before the async work starts.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        // A missing notification id reads as -1, and the card could not be replaced without it.
        // The method returns before goAsync, so there is no pending result to finish.
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        if (notificationId == -1) return
        // Any action other than ACTION_APPROVE, not only ACTION_DECLINE, takes the decline path.
        val approve = action == ACTION_APPROVE
        // Only approve buttons carry a real minute count; decline buttons send 0.
        val minutes = intent.getIntExtra(EXTRA_MINUTES, 0)
        val device = intent.getStringExtra(EXTRA_DEVICE).orEmpty()
        val alertId = intent.getStringExtra(EXTRA_ALERT_ID).orEmpty()
        // This fallback title is shown only on the retry card.
        val title = intent.getStringExtra(EXTRA_TITLE)
            ?: "Screen time request from your child"
        // -1 marks an absent requested-minutes extra.
        val requested = intent.getIntExtra(EXTRA_REQUESTED, -1).takeIf { it != -1 }
        // The coroutine outlives onReceive, so it holds the application context rather than the
        // receiver's.
        val appContext = context.applicationContext
        // goAsync keeps the broadcast alive past onReceive until pending.finish() runs in the
        // finally block.
        val pending = goAsync()

        // A fresh scope is made per broadcast and nothing outside cancels it. The IO dispatcher
        // carries the network call.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // ApiService is looked up through the application's Hilt entry point rather than
                // injected into the receiver.
                val api = EntryPointAccessors.fromApplication(
                    appContext, NetworkEntryPoint::class.java,
                ).apiService()
                // withTimeoutOrNull yields null after 8000 ms. The block returns true only after
                // the call completes, and an exception thrown by the call skips straight to the
                // catch.
                val done = withTimeoutOrNull(8_000) {
                    if (approve) {
                        api.grantAlertWithMinutes(alertId, GrantPayload(minutes))
                    } else {
                        declineRequest(api, alertId)
                    }
                    true
                } == true
                // Turning a timeout into an exception sends it to the same retry card as a network
                // error.
                if (!done) throw IllegalStateException("timed out")

                // Reusing notificationId makes the result card replace the request card instead of
                // adding a second one.
                if (approve) {
                    ValraTecMessagingService.showNotification(
                        context = appContext,
                        notificationId = notificationId,
                        title = "Approved: $minutes more minutes for $device",
                        body = "It reaches $device's phone within a few seconds.",
                        alertId = alertId,
                        alertTag = "EXTENSION_REQUEST",
                    )
                } else {
                    ValraTecMessagingService.showNotification(
                        context = appContext,
                        notificationId = notificationId,
                        title = "Declined",
                        body = "You said no to $device's request for more time.",
                        alertId = alertId,
                        alertTag = "EXTENSION_REQUEST",
                    )
                }
            } catch (_: Exception) {
                // Request failed or timed out: re-post the same card with fresh
                // Approve/Decline buttons so the parent can retry.
                ValraTecMessagingService.showNotification(
                    context = appContext,
                    notificationId = notificationId,
                    title = title,
                    body = "Couldn't reach Timekeeper \u2014 open the app to try again",
                    alertId = alertId,
                    alertTag = "EXTENSION_REQUEST",
                    actions = actionsFor(
                        context = appContext,
                        notificationId = notificationId,
                        alertId = alertId,
                        deviceName = device,
                        title = title,
                        requestedMinutes = requested,
                    ),
                )
            } finally {
                // This runs on success, failure and timeout alike, so the broadcast is always
                // released.
                pending.finish()
            }
        }
    }

    /**
     * These keys tie buildAction's intents to onReceive's reads, so both sides must change
     * together.
     */
    companion object {
        const val ACTION_APPROVE = "com.valratec.app.action.APPROVE_MORE_TIME"
        const val ACTION_DECLINE = "com.valratec.app.action.DECLINE_MORE_TIME"

        private const val EXTRA_ALERT_ID = "alert_id"
        private const val EXTRA_NOTIFICATION_ID = "notification_id"
        private const val EXTRA_MINUTES = "minutes"
        private const val EXTRA_DEVICE = "device_name"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_REQUESTED = "requested_minutes"

        /**
         * Offers the requested approval first (15 minutes when absent or outside
         * 1..180), then a 30-minute grant, then Decline.
         */
        fun actionsFor(
            context: Context,
            notificationId: Int,
            alertId: String,
            deviceName: String,
            title: String,
            requestedMinutes: Int?,
        ): List<NotificationCompat.Action> {
            // For example, 45 stays 45, while null, 0 or 200 become 15.
            val requested = requestedMinutes
                ?.takeIf { it in 1..180 }
                ?: 15
            // For 45 this gives [45, 30], and null gives [15, 30]. A request of 30 gives only
            // [30], so there is no duplicate button.
            val minuteChoices = buildList {
                add(requested)
                if (30 != requested) add(30)
            }
            val approveLabels = minuteChoices.map { "Approve $it min" }
            // The index links each label back to its minute value, so the label and the granted
            // amount always match.
            val approveActions = approveLabels.mapIndexed { index, label ->
                buildAction(
                    context = context,
                    alertId = alertId,
                    notificationId = notificationId,
                    deviceName = deviceName,
                    title = title,
                    requestedMinutes = requestedMinutes,
                    label = label,
                    action = ACTION_APPROVE,
                    minutes = minuteChoices[index],
                )
            }
            // The result has two or three actions, with Decline last. The raw requestedMinutes,
            // not the clamped value, goes into each intent, so a retry card clamps it the same way
            // again.
            return approveActions + buildAction(context, alertId, notificationId, deviceName, title, requestedMinutes, "Decline", ACTION_DECLINE, 0)
        }

        private fun buildAction(
            context: Context,
            alertId: String,
            notificationId: Int,
            deviceName: String,
            title: String,
            requestedMinutes: Int?,
            label: String,
            action: String,
            minutes: Int,
        ): NotificationCompat.Action {
            // The explicit component class means only this receiver gets the broadcast.
            val intent = Intent(context, RequestActionReceiver::class.java).apply {
                setAction(action)
                putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                putExtra(EXTRA_MINUTES, minutes)
                putExtra(EXTRA_DEVICE, deviceName)
                putExtra(EXTRA_ALERT_ID, alertId)
                putExtra(EXTRA_TITLE, title)
                // The extra is omitted when null, so onReceive's -1 default maps back to null.
                if (requestedMinutes != null) putExtra(EXTRA_REQUESTED, requestedMinutes)
            }
            // Distinct request code per alert, action and minute option so the
            // buttons don't overwrite each other's PendingIntents.
            val requestCode = "$alertId|$action|$minutes".hashCode()
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code. FLAG_IMMUTABLE stops the notification system from altering the intent.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // Each button uses the app's status-bar icon with its label.
            return NotificationCompat.Action.Builder(
                R.drawable.ic_stat_brand,
                label,
                pendingIntent,
            ).build()
        }
    }
}
