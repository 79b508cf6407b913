/*
 * Draws a single notice row with a round tinted bell badge, a fixed caption above the current
 * message, and a close button at the end. The message is read from a shared MutableState, so the
 * row recomposes whenever other code changes it. The close button only calls onDismiss and leaves
 * hiding the notice to the caller.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.theme.EnkrovaColors

@Composable
internal fun StatusNoticeContent(
    onDismiss: () -> Unit,
    shown: MutableState<String?>,
) {
    Row(
        modifier = Modifier.padding(start = 14.dp, top = 12.dp, end = 6.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge background is the clay colour at 15% opacity, drawn as a 32dp circle with the
        // bell centred inside.
        Surface(
            modifier = Modifier.size(32.dp),
            shape = CircleShape,
            color = EnkrovaColors.clay.copy(alpha = 0.15f),
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Notifications, contentDescription = null)
            }
        }
        Spacer(Modifier.width(12.dp))
        // The weight of 1f gives the text column all width left after the badge, spacer and
        // button, which keeps the close button at the right edge.
        Column(Modifier.weight(1f)) {
            Text(
                text = "Oak Fledge \u00b7 now",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = shown.value ?: "",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        IconButton(onClick = onDismiss) {
            Icon(Icons.Filled.Close, contentDescription = null)
        }
    }
}
