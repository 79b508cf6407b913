/*
 * Draws one target choice in the focus-time request dialog as bold, centred small text, clay when
 * selected and ink otherwise. Its values are fixed at construction.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valratec.app.ui.theme.EnkrovaColors

internal class RequestFocusTimeDialogTargetLabel(
    private val isSelected: Boolean,
    private val target: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A single line with an ellipsis keeps a long target name from widening or wrapping the
        // option. The tight padding leaves room for the text.
        Text(
            text = target,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            color = if (isSelected) EnkrovaColors.clay else EnkrovaColors.ink,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
