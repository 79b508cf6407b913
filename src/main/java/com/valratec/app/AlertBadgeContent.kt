/*
 * Shows a short bold label in small label type, padded 10 dp across and 3 dp down, in the given
 * color.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Being a composable lambda itself, an instance can be handed straight to any content slot without
 * wrapping.
 */
private class AlertBadgeContent(
    private val badgeText: String,
    private val badgeColor: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
                text = badgeText,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = badgeColor
            )
    }
}
