/*
 * Builds a callout body that shows the search or typed query from an alert summary: a labelled
 * header row above the quoted query text. The class is a composable function object, so an
 * instance holding one summary can be handed to any composable content slot and redrawn on demand.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.utils.FormattedAlertSummary

internal class DetectedScreenTextCalloutSearchContent(
    private val summary: FormattedAlertSummary
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(10.dp)) {
            // The header row centers the icon and label vertically and keeps a 6dp gap between
            // them.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // No content description is given because the label beside it already says what
                // the section is, so accessibility services can skip the icon.
                Icon(
                    Icons.Default.Search, contentDescription = null, modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    text = "Searched or Typed:",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold
                )
            }

            // The 4dp gap separates the header row from the query below it.
            Spacer(Modifier.height(4.dp))

            // The query is wrapped in literal double quotes, so an empty query still renders as a
            // visible pair of quotes.
            Text(
                text = "\"${summary.userSearchQuery}\"",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium.copy(fontStyle = FontStyle.Italic, fontWeight = FontWeight.SemiBold)
            )
        }
    }
}
