/*
 * Shows the current save status as a small bold line, colored by whether the message reports an
 * error.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valratec.app.ui.theme.EnkrovaColors

class ParentGoalsStatusText(
    private val statusMessage: MutableState<String?>,
    private val statusIsError: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The !! throws on a null statusMessage, so this may only be called while a message is
        // set.
        Text(
            text = statusMessage.value!!,
            modifier = Modifier.padding(12.dp),
            color = if (statusIsError.value) MaterialTheme.colorScheme.onErrorContainer else EnkrovaColors.good,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
