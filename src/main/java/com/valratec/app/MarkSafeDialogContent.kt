package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * "Dismiss this alert only" option of the Mark Safe dialog:
 * a radio button followed by a title and a description.
 */
@Composable
internal fun MarkSafeDialogContent(alwaysAllow: MutableState<Boolean>) {
    /* Outer Row: radio button next to the text column. */
    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier              = Modifier.padding(12.dp)
    ) {
        // ── Radio ──────────────────────────────────────────────
        // Selected when alwaysAllow is false
        RadioButton(                                                // ── RadioBtn
            selected = !alwaysAllow.value,
            onClick  = remember(alwaysAllow) { { alwaysAllow.value = false } },
            colors   = RadioButtonDefaults.colors(selectedColor = MaterialTheme.colorScheme.primary)
        )

        // The radio shows as selected exactly when alwaysAllow is false, and clicking it only ever
        // sets false, never true. Any control that sets alwaysAllow to true therefore deselects
        // this radio. The click lambda is remembered per state object, so recompositions reuse it
        // until a different MutableState is passed. The 6dp spacer keeps the title column from
        // touching the radio button.
        Spacer(Modifier.width(6.dp))              // ── Gap

        // ── Label Column ─────────────────────────────────────────
        // Title and description stacked vertically
        Column(
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment   = Alignment.Start
        ) {
            // ── Title ─────────────────────────────────────────
            // Bold small title
            Text(                                            // ── Title
                text       = "Dismiss this alert only",
                style      = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color      = MaterialTheme.colorScheme.onSurface
            )

            // ── Subtitle ────────────────────────────────────────
            // Small text, secondary color
            Text(                                            // ── Desc
                text  = "Move to archive without creating an exception rule.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
