package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.HourlyUsagePoint
import com.valratec.app.ui.theme.EnkrovaColors

/** The selected hour's total minutes, inside the pill of the hour-detail header. */
@Composable
fun HourTotalBadge(point: HourlyUsagePoint) {
    Text(
        text = "${point.total_minutes}m total",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
        color = if (point.total_minutes > 0) EnkrovaColors.clay else MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
