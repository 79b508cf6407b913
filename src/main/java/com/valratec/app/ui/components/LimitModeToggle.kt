/*
 * Draws a limit-mode selector: a generic two-segment pill, and a Reminder/Block toggle built on it
 * with a caption underneath. LimitModeToggle turns the mode string into a boolean and passes it to
 * the pill as firstSelected. It then maps the pill's boolean callback back to the strings "goal"
 * or "block". Neither composable keeps state, so the highlight only moves once the caller feeds
 * the new mode back in.
 */
package com.valratec.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.valratec.app.network.isGoalMode
import com.valratec.app.ui.theme.EnkrovaColors

/** A two-option segmented pill: a pill-shaped container with a clay-filled segment marking the
 *  active option, others transparent on the surface. [firstSelected] = whether the FIRST option
 *  is the active one. */
@Composable
fun TwoOptionPill(
    first: String,
    second: String,
    firstSelected: Boolean,
    onSelect: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A 999.dp radius is larger than half the pill's height, so Compose clamps the corners to
    // fully rounded ends.
    val shape = RoundedCornerShape(999.dp)
    Surface(
        modifier = modifier,
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.6f)),
    ) {
        Row(
            modifier = Modifier.padding(3.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Each label is paired with whether it is the first option, and a segment is selected
            // when that flag equals firstSelected. So exactly one segment is highlighted; with
            // firstSelected=false, only "second" gets the clay fill.
            listOf(first to true, second to false).forEach { (label, isFirst) ->
                val selected = isFirst == firstSelected
                // weight(1f) on both boxes splits the row width evenly. clip comes before
                // clickable so the ripple stays inside the rounded segment. Tapping the segment
                // that is already active still calls onSelect.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(999.dp))
                        .clickable(role = Role.RadioButton) { onSelect(isFirst) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Only the fill color changes between states, so switching options does not
                    // change a segment's size.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(999.dp),
                        color = if (selected) EnkrovaColors.clay else Color.Transparent,
                    ) {
                        Text(
                            text = label,
                            modifier = Modifier.padding(vertical = 6.dp),
                            color = if (selected) EnkrovaColors.white else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The Reminder/Block mode toggle: [Reminder] selects "goal" mode, [Block] selects "block" mode.
 * The [reminderMinutes] interval only colors the caption wording.
 */
@Composable
fun LimitModeToggle(
    mode: String?,
    reminderMinutes: Int,
    onModeChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This one boolean drives both the segment highlight and the choice of caption.
    val isGoal = isGoalMode(mode)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        TwoOptionPill(
            first = "Reminder",
            second = "Block",
            firstSelected = isGoal,
            onSelect = { selectingReminder -> onModeChange(if (selectingReminder) "goal" else "block") },
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            text = if (isGoal) {
                // A reminderMinutes of 1 or less reads "every minute"; any larger value, such as
                // 3, reads "every 5 minutes".
                val every = if (reminderMinutes <= 1) "every minute" else "every 5 minutes"
                "Warns at 5 and 1 minute left, then reminds $every while over. Never blocks."
            } else {
                "Warns at 5 and 1 minute left, then blocks. Your child can ask you for more time."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
