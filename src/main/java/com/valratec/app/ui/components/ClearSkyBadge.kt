/*
 * Renders a full-width card that summarizes today's safety state from two counts: zero hazards
 * gives a green "Clear Sky" card, and any other value gives an alert-colored card that names how
 * many notices there are. Each call picks one ClearSkyStyle holding background, border, accent,
 * title and subtitle, and the layout below reads only from it. The layout is a tinted icon circle,
 * then a title with a small pill beside it, then a subtitle. The card takes clicks only when the
 * caller passes onClick.
 */
package com.valratec.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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

import com.valratec.app.ui.theme.EnkrovaColors

@Composable
fun ClearSkyBadge(
    hazardsDetected: Int,
    checksCount: Int,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // The system dark setting, not the app theme, picks the background and border; text colors
    // still come from MaterialTheme.
    val isDark = isSystemInDarkTheme()
    val clearSky = hazardsDetected == 0

    // The notice title uses this suffix, so 1 gives "1 Safety Notice" and 3 gives "3 Safety
    // Notices".
    val plural = if (hazardsDetected <= 1) "" else "s"
    val style = when {
        // The subtitle depends on checksCount: 0 or less gives "No screen checks yet today", 1
        // gives "1 screen check reviewed today, nothing flagged", and 4 gives "4 screen checks …".
        clearSky -> ClearSkyStyle(
            bg = if (isDark) EnkrovaColors.inkCard else EnkrovaColors.linen,
            border = if (isDark) EnkrovaColors.cardBorderDark else EnkrovaColors.cardBorder,
            accent = EnkrovaColors.good,
            title = "Clear Sky today",
            subtitle = if (checksCount > 0) {
                "$checksCount screen check${if (checksCount == 1) "" else "s"} reviewed today, nothing flagged"
            } else {
                "No screen checks yet today"
            }
        )

        else -> ClearSkyStyle(
            bg = if (isDark) EnkrovaColors.ink2 else EnkrovaColors.linen,
            border = EnkrovaColors.alert.copy(alpha = 0.35f),
            accent = EnkrovaColors.alert,
            title = "$hazardsDetected Safety Notice$plural",
            subtitle = "Tap to see what happened and what to do"
        )
    }

    // The caller's modifier comes before fillMaxWidth. Clickable is added only for a non-null
    // onClick, so a badge without a handler has no click semantics or ripple.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
            ),
        shape = RoundedCornerShape(20.dp),
        color = style.bg,
        border = androidx.compose.foundation.BorderStroke(0.8.dp, style.border)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)
        ) {
            // The backdrop is the accent at 14% alpha, so the circle shifts with the style. The
            // icon has a null contentDescription, which leaves the visible title to carry the
            // meaning.
            Surface(
                modifier = Modifier.size(38.dp),
                shape = CircleShape,
                color = style.accent.copy(alpha = 0.14f)
            ) {
                Icon(
                    modifier = Modifier.padding(9.dp),
                    imageVector = clearSkyIcon(style),
                    tint = style.accent,
                    contentDescription = null
                )
            }

            Spacer(modifier = Modifier.width(14.dp))

            // weight(1f) gives the text column all the width left after the 38dp icon and the 14dp
            // spacer.
            Column(modifier = Modifier.weight(1f)) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text(
                        text = style.title,
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                    // A 999dp corner radius is far larger than the pill's height, so its ends are
                    // always fully round.
                    Surface(
                        shape = RoundedCornerShape(999.dp),
                        color = style.accent.copy(alpha = 0.12f)
                    ) {
                        Text(
                            text = clearSkyPill(clearSky, style),
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            color = style.accent,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Spacer(modifier = Modifier.height(3.dp))
                // The font size is set to 11sp over bodySmall, so this line stays smaller than the
                // title whatever the theme's scale.
                Text(
                    text = style.subtitle,
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
