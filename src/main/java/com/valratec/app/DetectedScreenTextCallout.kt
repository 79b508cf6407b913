/*
 * Draws a tinted, bordered box for the screen text behind a safety alert: a heading, the main
 * summary content, a search line only when the summary carries a user search query, and a button
 * whose label and the full text below it both follow an expanded flag. That flag lives in
 * remembered state local to this box, so each callout starts collapsed and is opened on its own.
 */
package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.FormattedAlertSummary

/** The "Detected screen text" box of a safety alert: the flagged term, the search, the full text on demand. */
@Composable
fun DetectedScreenTextCallout(summary: FormattedAlertSummary) {
    val isExpanded = remember { mutableStateOf(false) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = EnkrovaColors.alert.copy(alpha = 0.06f),
        border = BorderStroke(1.dp, EnkrovaColors.alert.copy(alpha = 0.25f)),
    ) {
        Column(Modifier.padding(vertical = 6.dp)) {
            Text(
                "Detected screen text",
                modifier = Modifier.padding(horizontal = 8.dp),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
            )
            DetectedScreenTextCalloutContent(summary)
            // The search and full-text helpers return composable lambdas, hence the trailing ()
            // that invokes them here.
            if (summary.userSearchQuery != null) DetectedScreenTextCalloutSearchContent(summary)()
            // The click handler is built from isExpanded, the same state that picks the label
            // below and decides whether the full text appears.
            TextButton(onClick = DetectedScreenTextCalloutToggle(isExpanded)) {
                Text(if (isExpanded.value) "Hide full text" else "Show full text")
            }
            if (isExpanded.value) DetectedScreenTextCalloutFullText(summary)()
        }
    }
}
