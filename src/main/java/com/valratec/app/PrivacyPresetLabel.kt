/*
 * Renders one privacy preset option as centred bold text in the medium label style. The label
 * string and selected flag are set at construction and only decide the text and its colour.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valratec.app.ui.theme.EnkrovaColors

internal class PrivacyPresetLabel(
    private val isSelected: Boolean,
    private val label: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The 10 dp vertical padding sets each option's height, and white versus ink is the only
        // visual change for selection here.
        Text(
            text = label,
            modifier = Modifier.padding(vertical = 10.dp),
            color = if (isSelected) Color.White else EnkrovaColors.ink,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
