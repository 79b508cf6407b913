/*
 * Draws one focus-duration option as centred bold text, coloured clay when selected and ink
 * otherwise. Both values are fixed at construction, so a changed selection needs a new instance.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valratec.app.ui.theme.EnkrovaColors

internal class FocusMinutesLabel(
    private val mins: Int,
    private val isSelected: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A plus sign goes before the minutes, so mins = 15 reads "+15 min".
        Text(
            text = "+$mins min",
            modifier = Modifier.padding(vertical = 10.dp),
            color = if (isSelected) EnkrovaColors.clay else EnkrovaColors.ink,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
