package com.valratec.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valratec.app.network.AppUsageRecord

private class AppUsageCardContent(
    private val app: AppUsageRecord,
    private val maxAppMinutes: Int
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val app = app
                // The weight lets this side take the leftover width, so the duration text stays at
                // the right edge.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The resolved name and category feed the icon, the label and the chip, so all
                    // three agree.
                    val cleanName = AppMetadataResolver.resolveAppName(app.package_name, app.app_name)
                    val cleanCategory = AppMetadataResolver.resolveCategory(app.package_name, app.category)
                    val catStyle = AppMetadataResolver.getCategoryStyle(cleanCategory)
                    AppIconView(
                        packageName = app.package_name,
                        appName = cleanName,
                        category = cleanCategory,
                        iconUrl = app.icon_url,
                        modifier = Modifier.size(38.dp)
                    )
                    Spacer(Modifier.width(12.dp))
                    // Weighted so a long name is cut with an ellipsis instead of pushing out the
                    // chip and the duration.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = cleanName,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(Modifier.height(3.dp))
                        Surface(
                            shape = RoundedCornerShape(999.dp),
                            color = catStyle.containerColor,
                            border = androidx.compose.foundation.BorderStroke(width = 0.8.dp, color = catStyle.borderColor)
                        ) {
                            CategoryChipContent(catStyle, cleanCategory)
                        }
                    }
                }
                val appHours = app.minutes / 60
                val appRemainingMins = app.minutes % 60
                // 135 minutes shows as "2h 15m" and 45 as "45m". Whole hours keep the minutes
                // part, so 120 shows as "2h 0m".
                val str = if (appHours > 0) "${appHours}h ${appRemainingMins}m" else "${app.minutes}m"
                Text(
                    text = str,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(Modifier.height(8.dp))
            // Scaled against the largest app's minutes, with a floor of 5% so small apps still
            // show a bar. For example, 30 of 120 minutes gives 0.25, 3 of 120 is raised from 0.025
            // to 0.05, and anything at or above the maximum fills the bar.
            val ratio = (app.minutes.toFloat() / maxAppMinutes).coerceIn(0.05f, 1f)
            LinearProgressIndicator(
                progress = ratio,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp),
                color = com.valratec.app.ui.theme.EnkrovaColors.clay,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        }
    }
}
