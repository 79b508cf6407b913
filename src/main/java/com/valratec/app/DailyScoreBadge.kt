/*
 * Shows today's daily score from a wellbeing response as one bold, single-line label in the good
 * colour.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.ui.theme.EnkrovaColors

/** Today's score, as the text of the pill beside a child's stats. */
@Composable
fun DailyScoreBadge(wb: DailyWellbeingResponse?) {
    // A null response and a null score both fall back to the dash, so the pill never renders
    // empty.
    Text(
        "${wb?.daily_score ?: "—"}",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = EnkrovaColors.good,
        maxLines = 1,
    )
}
