/*
 * Shows an alert's tag as a bold small label, padded 10 dp across and 3 dp down. It is styled the
 * same as the badge label, but the text comes from the alert instead of a plain string.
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

import com.valratec.app.network.AlertResponse

/**
 * Holds the whole alert but reads only its tag, so the caller passes the alert object itself.
 */
internal class AlertTagTextContent(
    private val alert: AlertResponse,
    private val textColor: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = alert.tag,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = textColor
        )
    }
}
