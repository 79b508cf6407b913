/*
 * Draws a strip of seven tappable day pills, for the six days before today and then today, with
 * the oldest on the left. The caller owns the selection. Each pill reports its day offset (0 for
 * today, 6 for six days back) through onSelectOffset. The pill whose offset equals selectedOffset
 * is highlighted. The day labels are built once, when the composable first enters composition, and
 * are not rebuilt while it stays there. Colours follow the system dark or light setting and
 * animate when the selection changes.
 */
package com.valratec.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratec.app.ui.theme.EnkrovaColors

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun WeeklyDateScrubber(
    selectedOffset: Int,
    onSelectOffset: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Reads the system setting, not the app theme, and picks between the dark and light palette
    // for the card, the pills and the text below.
    val isDark = isSystemInDarkTheme()

    // Compute the last 7 days (offsets: 6, 5, 4, 3, 2, 1, 0)
    val days = remember {
        // With the pattern "EEEEE" the formatter gives the narrow weekday form, and take(1) then
        // keeps a single character. Locale.US keeps these letters English whatever the device
        // locale is.
        val dayOfWeekFormat = SimpleDateFormat("EEEEE", Locale.US) // e.g. "M", "T"
        val dayOfMonthFormat = SimpleDateFormat("d", Locale.US)     // e.g. "15"
        val isoFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        (6 downTo 0).map { offset ->
            val cal = Calendar.getInstance().apply {
                // The calendar starts at the current time in the default time zone and steps back
                // offset days. Adding to DAY_OF_YEAR rolls across month and year ends, so offset 3
                // taken on January 2 gives December 30 of the previous year.
                add(Calendar.DAY_OF_YEAR, -offset)
            }
            // Only offset 0 is marked as today. dateString holds the same day in yyyy-MM-dd form.
            DayScrubberItem(
                offset = offset,
                dayOfWeekAbbr = dayOfWeekFormat.format(cal.time).take(1),
                dayNumber = dayOfMonthFormat.format(cal.time),
                dateString = isoFormat.format(cal.time),
                isToday = offset == 0
            )
        }
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = if (isDark) EnkrovaColors.inkCard else EnkrovaColors.linen,
        border = BorderStroke(
            0.8.dp,
            if (isDark) EnkrovaColors.cardBorderDark else EnkrovaColors.cardBorder
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The list is always in the fixed order 6 down to 0. If selectedOffset falls outside
            // 0..6, no pill matches and none is highlighted.
            days.forEach { item ->
                val isSelected = item.offset == selectedOffset

                // Each loop pass calls animateColorAsState at its own position, so every pill
                // keeps its own animation state. Selection is checked before today, so a selected
                // today pill gets the clay fill and not the today tint. Other pills have no fill.
                // The bouncy, low-stiffness spring makes the fill ease in with a slight overshoot.
                val pillBgColor by animateColorAsState(
                    targetValue = when {
                        isSelected -> EnkrovaColors.clay
                        item.isToday -> if (isDark) EnkrovaColors.ink2 else EnkrovaColors.white
                        else -> Color.Transparent
                    },
                    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
                    label = "pillBgColor"
                )

                // The text colour follows the same priority: white on the clay fill, clay for an
                // unselected today, and a muted colour otherwise. With no spec given, it animates
                // with the default spec.
                val contentColor by animateColorAsState(
                    targetValue = when {
                        isSelected -> EnkrovaColors.white
                        item.isToday -> EnkrovaColors.clay
                        isDark -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                        else -> EnkrovaColors.slate
                    },
                    label = "contentColor"
                )

                // weight(1f) gives all seven pills equal widths across the row. The whole pill is
                // the touch target and sends back its own offset.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onSelectOffset(item.offset) },
                    shape = RoundedCornerShape(14.dp),
                    color = pillBgColor,
                    border = if (item.isToday && !isSelected) {
                        // The faint clay ring marks today only while it is unselected, because a
                        // selected pill is already marked by its solid fill.
                        BorderStroke(1.dp, EnkrovaColors.clay.copy(alpha = 0.4f))
                    } else null
                ) {
                    Column(
                        modifier = Modifier.padding(vertical = 8.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Day letter (e.g., M, T, W)
                        Text(
                            text = item.dayOfWeekAbbr,
                            color = contentColor,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = 11.sp,
                                fontWeight = if (isSelected || item.isToday) FontWeight.Bold else FontWeight.Medium
                            )
                        )

                        Spacer(modifier = Modifier.height(2.dp))

                        // Date numeral (e.g., 15)
                        Text(
                            text = item.dayNumber,
                            color = contentColor,
                            style = MaterialTheme.typography.titleSmall.copy(
                                fontSize = 13.sp,
                                fontWeight = if (isSelected) FontWeight.ExtraBold else FontWeight.SemiBold
                            )
                        )

                        Spacer(modifier = Modifier.height(4.dp))

                        // Small dot below the date numeral
                        Surface(
                            modifier = Modifier.size(4.dp),
                            shape = CircleShape,
                            color = when {
                                // The dot stays visible on each background: near-white on the clay
                                // selected fill, solid clay for today, and otherwise the pill's
                                // text colour at 30% opacity.
                                isSelected -> EnkrovaColors.white.copy(alpha = 0.85f)
                                item.isToday -> EnkrovaColors.clay
                                else -> contentColor.copy(alpha = 0.3f)
                            },
                            content = {}
                        )
                    }
                }
            }
        }
    }
}
