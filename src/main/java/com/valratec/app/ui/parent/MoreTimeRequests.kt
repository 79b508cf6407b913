/*
 * Supports the parent screen's handling of two kinds of child alerts: requests for more screen
 * time, and notices that a parent code unlocked a device. For a more-time request,
 * requestedMinutes reads the asked-for amount from the alert text, MoreTimeRequestButtons turns it
 * into preset approve buttons plus a dismiss control, and declineRequest sends the dismissal to
 * the backend. ParentCodeUnlockCard renders an unlock notice with an optional time label. The
 * composables make no network calls themselves; they only invoke the callbacks the caller
 * supplies.
 */
package com.valratec.app.ui.parent

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.ui.theme.EnkrovaColors
import retrofit2.HttpException

/**
 * The child's alert text names the window the code opened, and whether only tamper protection.
 */
fun parentCodeUnlockText(device: String, reason: String): String =
    "$device: $reason"

/** Fixed approve presets offered for a more-time request. */
val MORE_TIME_OPTIONS = listOf(15, 30, 60)

/** Pull the minutes a child asked for out of the request text ("…extra 45 minutes…"). */
fun requestedMinutes(alert: AlertResponse): Int? {
    // raw_content comes first and a null one becomes an empty string, so a number in raw_content
    // wins over one in reason.
    val text = "${alert.raw_content ?: ""} ${alert.reason}"
    // Takes the first digit run anywhere in the text, so raw_content "Need 20 more, extra 45
    // minutes" yields 20; a run too long for Int makes toIntOrNull null and the function returns
    // null.
    val minutes = Regex("""\d+""").find(text)?.value?.toIntOrNull() ?: return null
    // Values outside 1..180 count as unparseable: 0 or 240 give null, while 45 gives 45.
    return minutes.takeIf { it in 1..180 }
}

/**
 * Dismisses a more-time request. Tries a dedicated `decline` endpoint first; if the
 * backend answers 404 or 405, the alert is archived instead.
 */
suspend fun declineRequest(api: ApiService, alertId: String) {
    // Only HttpException is caught, so network and other errors reach the caller unchanged.
    try {
        api.declineAlert(alertId)
    } catch (e: HttpException) {
        // A 404 or 405 status leads to archiving in place of declining; if archiveAlert itself
        // fails, that error propagates.
        if (e.code() == 404 || e.code() == 405) {
            api.archiveAlert(alertId)
        } else {
            // Any other HTTP status is rethrown so the caller can report the failure.
            throw e
        }
    }
}

/**
 * Inline approve/decline controls for a more-time request.
 */
@Composable
fun MoreTimeRequestButtons(
    requested: Int?,
    onApprove: (Int) -> Unit,
    onDecline: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // A null requested amount, meaning the text had no number in 1..180, switches the label to
        // the generic prompt.
        Text(
            text = if (requested != null) "Asked for $requested more minutes. Approve:" else "Approve more time:",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each preset approves exactly its own value through onApprove, so a request for 45
            // minutes can only be approved as 15, 30 or 60.
            MORE_TIME_OPTIONS.forEach { option ->
                val isHighlighted = option == (requested ?: 15)
                // Highlighting compares the preset with requested, defaulting to 15: null
                // highlights 15, 30 highlights 30, and 45 highlights none, so all three buttons
                // show the faded style.
                Button(
                    onClick = { onApprove(option) },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(999.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isHighlighted) EnkrovaColors.good else EnkrovaColors.good.copy(alpha = 0.14f),
                        contentColor = if (isHighlighted) Color.White else EnkrovaColors.good,
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                ) {
                    Text("$option min", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        // Tapping this only invokes onDecline; nothing is sent from here.
        OutlinedButton(
            onClick = onDecline,
            modifier = Modifier.fillMaxWidth().height(40.dp),
            shape = RoundedCornerShape(999.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
            content = {
                Text(
                    "Dismiss",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
            },
        )
    }
}

const val TAG_PARENT_CODE_UNLOCK = "PARENT_CODE_UNLOCK"

/**
 * Shows one parent-code unlock alert as a card; dismissing hands the whole alert back to the
 * caller rather than acting on it here.
 */
@Composable
fun ParentCodeUnlockCard(
    alert: AlertResponse,
    timeText: String?,
    onDismiss: (AlertResponse) -> Unit,
) {
    // The fallback name feeds both the header and the body line, so they agree when device_name is
    // null.
    val device = alert.device_name ?: "Child Device"
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "$device • Parent code",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
            // parentCodeUnlockText yields "device: reason", so the device name appears again below
            // the header, e.g. "Child Device: " followed by the reason.
            Text(
                text = parentCodeUnlockText(device, alert.reason),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
            // isNullOrBlank also smart-casts timeText to String for the Text below; an empty or
            // whitespace-only label is skipped rather than leaving a blank row.
            if (!timeText.isNullOrBlank()) {
                Text(
                    text = timeText,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // onDismiss receives the full AlertResponse, so the caller can use its id or any other
            // field.
            OutlinedButton(
                onClick = { onDismiss(alert) },
                modifier = Modifier.fillMaxWidth().height(40.dp),
                shape = RoundedCornerShape(999.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                content = {
                    Text(
                        "Mark as seen",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium,
                    )
                },
            )
        }
    }
}
