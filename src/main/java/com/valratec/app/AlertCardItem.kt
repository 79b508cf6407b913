/*
 * Draws one AlertResponse as a card, choosing the layout by the alert's tag and passing every user
 * action back through the caller's callbacks, so the card changes no state itself. Parent-code
 * unlock alerts get their own card and stop there. Every other alert gets a title, a time and its
 * reason, then buttons that depend on its tag, and a location link whenever it names a device.
 */
package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.DeviceResponse
import com.valratec.app.ui.parent.MoreTimeRequestButtons
import com.valratec.app.ui.parent.ParentCodeUnlockCard
import com.valratec.app.ui.parent.TAG_PARENT_CODE_UNLOCK
import com.valratec.app.ui.parent.requestedMinutes
import com.valratec.app.utils.AlertNotifier
import com.valratec.app.utils.FormattedAlertSummary

/**
 * One alert on the dashboard, titled as its notification is, with the actions its kind takes: a
 * more-time request is approved for some minutes or declined, a Quiet Perch request granted or
 * ignored, a parent-code use marked as seen, anything else viewed, marked safe or archived.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AlertCardItem(
    alert: AlertResponse,
    onViewScreenshot: (ScreenshotViewerData) -> Unit,
    onMarkAlertSafe: (AlertResponse) -> Unit,
    onArchive: (AlertResponse) -> Unit,
    onIgnore: (AlertResponse) -> Unit,
    onDecline: (AlertResponse) -> Unit,
    devices: List<DeviceResponse>,
    onApprove: (AlertResponse, Int) -> Unit,
    onGrant: (AlertResponse) -> Unit,
    onNavigateToLocation: (AlertResponse) -> Unit,
) {
    // A parent-code unlock alert is drawn entirely by ParentCodeUnlockCard, which gets only the
    // formatted time and the archive callback. The return stops the generic card below from also
    // being emitted.
    if (alert.tag == TAG_PARENT_CODE_UNLOCK) {
        ParentCodeUnlockCard(alert, formatTimestampWithTime(alert.created_at), onArchive)
        return
    }
    // The matching device in devices wins over the name stored on the alert, and "Child Device" is
    // used when neither exists. For example, an alert whose device_id matches no listed device but
    // carries device_name "Tab" shows "Tab".
    val child = devices.firstOrNull { it.id == alert.device_id }?.name ?: alert.device_name ?: "Child Device"
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Only the first element of the notifier's pair is shown here, because the reason
            // itself follows in full two lines below.
            Text(
                AlertNotifier.titleAndBody(alert.tag, child, alert.reason).first,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                formatTimestampWithTime(alert.created_at),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(alert.reason, style = MaterialTheme.typography.bodyMedium)
            // Tags are compared as raw strings. Any tag other than these two, including an
            // unrecognised one, falls through to the generic view, mark-safe and archive actions.
            when (alert.tag) {
                "EXTENSION_REQUEST" -> MoreTimeRequestButtons(
                    requested = requestedMinutes(alert),
                    onApprove = GrantMinutesAction(onApprove, alert),
                    onDecline = DeclineAction(onDecline, alert),
                )
                "PRIVACY_REQUEST" -> FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = GrantAction(onGrant, alert)) { Text("Grant") }
                    OutlinedButton(onClick = IgnoreAction(onIgnore, alert)) { Text("Ignore") }
                }
                else -> {
                    // The callout appears only when FormattedAlertSummary.from returns non-null
                    // for this alert; otherwise nothing is added above the buttons.
                    FormattedAlertSummary.from(alert)?.let { DetectedScreenTextCallout(it) }
                    FlowRow {
                        // Without a screenshot_url the viewer callback is never offered for this
                        // alert.
                        if (alert.screenshot_url != null) {
                            TextButton(onClick = ViewScreenshotAction(onViewScreenshot, alert)) { Text("View screenshot") }
                        }
                        TextButton(onClick = MarkSafeAction(onMarkAlertSafe, alert)) { Text("Mark safe") }
                        // The Archive button is wired to DismissAction with onArchive, the same
                        // callback the parent-code card receives.
                        TextButton(onClick = DismissAction(onArchive, alert)) { Text("Archive") }
                    }
                }
            }
            // This link is added below every layout, request cards included, whenever device_id is
            // present. The callback receives the whole alert.
            if (alert.device_id != null) {
                TextButton(onClick = { onNavigateToLocation(alert) }) { Text("Go to location") }
            }
        }
    }
}
