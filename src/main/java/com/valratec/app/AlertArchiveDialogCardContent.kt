/*
 * Renders one archived alert as card content: a header row with the device name, level label and
 * optional timestamp on the left and a pill-shaped tag on the right, then the alert reason, then a
 * fixed privacy note. The caller supplies the level label and badge colors, and the badge text
 * color is used for both the header title and the tag text.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratec.app.network.AlertResponse

@Composable
fun ColumnScope.AlertArchiveDialogCardContent(
    alert: AlertResponse,
    badgeBg: Color,
    levelLabel: String,
    badgeTextColor: Color,
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight applies within the Row, so this column only takes the width the tag does
            // not need; with fill = false it can be narrower than that space, and long names then
            // shrink this column rather than pushing the tag out.
            Column(modifier = Modifier.weight(1f, fill = false)) {

                // Only a null name falls back to the placeholder; an empty string is shown as it
                // is.
                val name = alert.device_name ?: "Child Device"

                Text(
                    text = "$name • $levelLabel",
                    color = badgeTextColor,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )

                // The time line is skipped entirely when created_at is null or empty, so the
                // header then holds just the title.
                alert.created_at?.takeIf { it.isNotEmpty() }?.let { ts ->
                    Text(
                        text = formatTimestampWithTime(ts),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // A 999.dp radius is larger than half the badge height, so the corners clamp and the
            // surface draws as a full pill.
            Surface(shape = RoundedCornerShape(999.dp), color = badgeBg) {
                // The call's result is invoked at once with no arguments, so the tag text is
                // emitted inside the pill surface.
                AlertTagTextContent(
                    alert = alert,
                    textColor = badgeTextColor,
                )()
            }
        }
        Spacer(modifier = Modifier.height(6.dp))

        Text(
            text = alert.reason,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(modifier = Modifier.height(6.dp))

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = "Private",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
            )
            // The explicit 11.sp size takes precedence over the font size from labelSmall.
            Text(
                text = "Screenshot deleted after 7-day retention period",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
