/*
 * Draws one device entry in a settings list: an icon, the device name, a one-line status summary,
 * two text actions and rename and delete icon buttons. The row keeps no state of its own. Each
 * button either stores the device in one of the MutableState holders passed in or calls the
 * parent-code callback, so the row shows no dialog itself. The status line is built from the
 * device's model, its online and permission flags, and the results of screenOffMinutesAgo and
 * formatRelativeTime.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valratec.app.network.DeviceResponse
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * deviceToRename, deviceToDelete and deviceToUnlock act as selection slots, and a click here
 * writes this device into one of them. renameInput and renameError are reset together with
 * deviceToRename.
 */
@Composable
internal fun DeviceSettingsRow(
    device: DeviceResponse,
    deviceToRename: MutableState<DeviceResponse?>,
    renameInput: MutableState<String>,
    renameError: MutableState<String?>,
    deviceToDelete: MutableState<DeviceResponse?>,
    deviceToUnlock: MutableState<DeviceResponse?>,
    onOpenParentCode: (String, String) -> Unit,
) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this inner row all the width left after the fixed 36 dp buttons and the
        // 4 dp spacer. A long name or status is then cut with an ellipsis instead of pushing the
        // buttons off screen.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Surface(
                modifier = Modifier.size(38.dp),
                shape = RoundedCornerShape(10.dp),
                color = EnkrovaColors.clay.copy(alpha = 0.12f),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        Icons.Rounded.Smartphone,
                        contentDescription = null,
                        tint = EnkrovaColors.clay,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    device.name,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    buildString {
                        // A null or blank model adds nothing, so the line then starts directly
                        // with the status word.
                        device.model?.takeIf { it.isNotBlank() }?.let { append("$it • ") }
                        append(
                            when {
                                screenOffMinutesAgo(device) != null -> "Screen off"
                                !device.is_online -> "Offline"
                                !device.accessibility_enabled -> "Permissions needed"
                                !device.usage_stats_enabled -> "Usage needed"
                                else -> "Active"
                            }
                        )
                        // The ping suffix is added only when formatRelativeTime returns non-blank
                        // text. If it returned "3m", the example line would end with "Permissions
                        // needed (Ping: 3m)".
                        val pingText = formatRelativeTime(device.last_ping)
                        if (pingText.isNotBlank()) append(" (Ping: $pingText)")
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Click handlers are remembered with the target state and the device as keys. The
                // lambda is rebuilt when this row is shown for another device, so a click never
                // targets a stale device. Zero content padding and a 32 dp height keep both text
                // actions tight under the status line.
                TextButton(
                    onClick = remember(deviceToUnlock, device) { { deviceToUnlock.value = device } },
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                    modifier = Modifier.height(32.dp),
                ) {
                    Text("Unlock now", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.ExtraBold, color = EnkrovaColors.clay)
                }
                // OpenParentCodeClick builds the handler from the callback and the device. It is
                // remembered on both, so a new callback or device gives a new handler.
                TextButton(
                    onClick = remember(onOpenParentCode, device) { OpenParentCodeClick(onOpenParentCode, device) },
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                    modifier = Modifier.height(32.dp),
                ) {
                    Text("See Parent Code", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = EnkrovaColors.clay)
                }
            }
        }
        Spacer(Modifier.width(4.dp))
        // All three states are set in one click. Clearing renameError keeps an error message from
        // an earlier rename attempt from showing against this device.
        IconButton(
            onClick = remember(deviceToRename, device, renameInput, renameError) {
                {
                    // Open the rename dialog prefilled with the current name
                    deviceToRename.value = device
                    renameInput.value = device.name
                    renameError.value = null
                }
            },
            modifier = Modifier.size(36.dp),
        ) {
            Icon(Icons.Rounded.Edit, "Rename", tint = EnkrovaColors.clay, modifier = Modifier.size(18.dp))
        }
        // Delete only records the device to delete and removes nothing here. Its icon uses the
        // theme's error color, which sets it apart from the clay-tinted actions.
        IconButton(
            onClick = remember(deviceToDelete, device) { { deviceToDelete.value = device } },
            modifier = Modifier.size(36.dp),
        ) {
            Icon(Icons.Rounded.Delete, "Delete", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(18.dp))
        }
    }
}
