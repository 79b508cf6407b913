/*
 * Renders the latest wellbeing score from a trends response as a single bold label out of 100, in
 * the theme's good colour.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valratec.app.network.WellbeingTrendsResponse
import com.valratec.app.ui.theme.EnkrovaColors

@Composable
fun ParentAnalyticsBalanceLabel(response: WellbeingTrendsResponse) {
    // With softWrap off and maxLines 1, the label stays on one line, so a narrow slot clips it
    // instead of wrapping.
    Text(
        text = "Balance ${response.latest_score}/100",
        modifier = Modifier.padding(horizontal = 9.dp, vertical = 3.dp),
        color = EnkrovaColors.good,
        fontWeight = FontWeight.Bold,
        softWrap = false,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall
    )
}
