/*
 * Renders one allowlist entry as a row with a tinted circle, the entry's pattern above a subtitle
 * naming the device and reason, and a close button at the far right. The button's click handler
 * comes from DeleteAllowlistEntryClick, which receives the coroutine scope, API service, entry,
 * context and the allowlist state that the caller owns.
 */
package com.valratec.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.AllowlistEntry
import com.valratec.app.network.ApiService
import com.valratec.app.ui.theme.EnkrovaColors
import kotlinx.coroutines.CoroutineScope

@Composable
fun AllowlistEntryRow(
    entry: AllowlistEntry,
    scope: CoroutineScope,
    apiService: ApiService,
    context: Context,
    allowlist: MutableState<List<AllowlistEntry>>
) {
    // SpaceBetween together with the weighted inner row keeps the close button pinned to the
    // trailing edge.
    Row(
        modifier = Modifier
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives this group all the width the button leaves, so long text cannot push
        // the button out of the row.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // An empty 32dp circle in the good color at 15% alpha serves only as a leading marker.
            Surface(
                modifier = Modifier.size(32.dp),
                shape = CircleShape,
                color = EnkrovaColors.good.copy(alpha = 0.15f)
            ) { }
            Spacer(Modifier.width(10.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = entry.pattern,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // A null device_name falls back to the all-devices label, and the reason is added
                // after a bullet only when it is non-blank. For example, a null device with reason
                // "school" gives "All Family Devices • school".
                Text(
                    text = (entry.device_name ?: "All Family Devices") + (if (!entry.reason.isNullOrBlank()) " • ${entry.reason}" else ""),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // The handler is built during composition from the same arguments this row received.
        IconButton(
            modifier = Modifier.size(32.dp),
            onClick = DeleteAllowlistEntryClick(scope, apiService, entry, context, allowlist)
        ) {
            Icon(Icons.Rounded.Close, "Remove", tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
        }
    }
}
