/*
 * Renders one bold, alert-coloured small label quoting the trigger term from an alert summary.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.FormattedAlertSummary

/**
 * Label in the "Detected screen text" callout naming the term that triggered the alert.
 */
@Composable
fun DetectedScreenTextCalloutContent(summary: FormattedAlertSummary) {
    // The explicit 11.sp size and bold weight override those from labelSmall, while the theme
    // style still supplies the other text attributes; the term is shown verbatim, with no escaping
    // or truncation.
    Text(
        "Flagged: \"${summary.triggerTerm}\"",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = EnkrovaColors.alert,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
