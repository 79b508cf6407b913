/*
 * Emits a single padded text line in the theme's muted onSurfaceVariant color, telling the user
 * how entries get added to the safety exception list.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object NoSafetyExceptionsText {
    // Placeholder shown while the safety exception list is empty
    @Composable
    operator fun invoke() {
        // The 14.dp inset matches the padding of the row in HollowAppsRow.
        Text(
            "No safety exceptions yet. When you mark an alert as safe or add an approved app, it will appear here.",
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
