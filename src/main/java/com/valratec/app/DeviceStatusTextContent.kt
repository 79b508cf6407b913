/*
 * Draws the current device status message as small text with 8 dp padding, in the theme's
 * on-surface color.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class DeviceStatusTextContent(
    private val deviceStatusMessage: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        Text(
            deviceStatusMessage.value!!,
            modifier = Modifier.padding(8.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
