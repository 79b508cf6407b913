package com.valratec.app.utils

import android.content.Context
import com.valratec.app.network.AlertResponse
import com.valratec.app.services.ValraTecMessagingService
import com.valratec.app.ui.parent.parentCodeUnlockText
import com.valratec.app.ui.parent.requestedMinutes
import com.valratec.app.ui.parent.location.placeAlertTitle

/**
 * Makes new parent alerts show up as phone notifications.
 *
 * Notifies for any alert id not seen before; the seen ids are tracked in
 * SharedPreferences. ValraTecMessagingService.handleIncomingPush() does
 * the actual notifying.
 *
 * The first ever sync only SEEDS the seen-set and notifies nothing, so
 * existing history doesn't flood the tray. Only alerts that appear AFTER
 * that point notify.
 */
object AlertNotifier {
    private const val PREFS = "alert_notifier"
    private const val KEY_IDS = "notified_ids"
    private const val KEY_SEEDED = "seeded"
    private const val MAX_IDS = 300

    fun titleAndBody(tag: String?, device: String, reason: String): Pair<String, String> {
        return when (tag) {
            "PLACE_ARRIVE", "PLACE_LEAVE" ->
                placeAlertTitle(tag, device, reason) to "Tap to see it on the map."
            "PARENT_CODE_UNLOCK" ->
                "Parent code used: $device" to parentCodeUnlockText(device, reason)
            "EXTENSION_REQUEST" ->
                "Screen time request: $device" to reason
            "APP_INSTALLED" ->
                "New app on $device" to reason
            "PRIVACY_REQUEST" ->
                "Quiet Perch request: $device" to reason
            else ->
                "Safety alert: $device" to reason
        }
    }

    /**
     * Synchronized so two overlapping syncs can't both read the same seen-set and notify the same
     * alert twice.
     */
    @Synchronized
    fun notifyNew(context: Context, alerts: List<AlertResponse>) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The set returned by getStringSet must not be modified in place, so it is copied before
        // ids are added.
        val notified = prefs.getStringSet(KEY_IDS, emptySet())!!.toMutableSet()
        val seeded = prefs.getBoolean(KEY_SEEDED, false)

        if (seeded) {
            // Unseen alerts post oldest first; an alert with no created_at sorts as "" and posts
            // before dated ones.
            for (alert in alerts.filter { it.id !in notified }.sortedBy { it.created_at ?: "" }) {
                val device = alert.device_name ?: "Child"
                val (title, body) = titleAndBody(alert.tag, device, alert.reason)
                try {
                    ValraTecMessagingService.handleIncomingPush(
                        context,
                        title,
                        body,
                        alertId = alert.id,
                        alertTag = alert.tag,
                        deviceName = device,
                        requestedMinutes = requestedMinutes(alert),
                        deviceId = alert.device_id
                    )
                } catch (_: Exception) {
                }
            }
        }

        // Every id in the list is recorded whether or not it notified, so an alert notifies at
        // most once; on the first sync this is the seeding step.
        notified += alerts.map { it.id }
        // Keep the stored set bounded so it never grows forever. The stored set has no order, so
        // the ids still in the server's list are the ones kept first.
        val trimmed = if (notified.size > MAX_IDS) (alerts.map { it.id } + notified).distinct().take(MAX_IDS).toSet() else notified
        // The ids and the seeded flag go in one edit, so they are saved together.
        prefs.edit().putStringSet(KEY_IDS, trimmed).putBoolean(KEY_SEEDED, true).apply()
    }

    /** Forget everything, so the next sync treats the current list as a fresh seed. */
    @Synchronized
    fun reset(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
