/*
 * The single rounded button style used across the lock screen's panels, taking only a label and a
 * click handler.
 */
package com.valratec.app.ui.lock

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.theme.EnkrovaColors

/** A full-width clay pill, the lock screen's main choices. */
@Composable
fun LockButton(text: String, onClick: () -> Unit) {
    // The button is full width at a fixed 52dp height; the 999dp corner radius is far above half
    // that height, so the ends round fully into a pill at any width.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(999.dp),
        colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
    ) { Text(text, fontWeight = FontWeight.Bold) }
}
