/*
 * Renders an alert summary's full cleaned text as one small padded text block, wrapped in a
 * composable function object so it can fill any `@Composable () -> Unit` slot.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratec.app.utils.FormattedAlertSummary

internal class DetectedScreenTextCalloutFullText(
    private val summary: FormattedAlertSummary
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Show the complete cleaned text
        Text(
            text = summary.fullCleanedText,
            modifier = Modifier.padding(10.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
            lineHeight = 18.sp,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
