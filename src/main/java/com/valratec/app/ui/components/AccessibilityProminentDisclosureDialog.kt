/*
 * Shows the accessibility disclosure as a modal Material 3 alert dialog whose title and body come
 * from AccessibilityDisclosureText. It keeps no state of its own, so the caller decides when to
 * compose it and must stop composing it from onConfirm or onDismiss, because the dialog never
 * closes itself.
 */
package com.valratec.app.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AccessibilityProminentDisclosureDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    val shape = RoundedCornerShape(24.dp)
    // A back press or a tap outside the dialog calls the same onDismiss as the text button, so
    // declining and dismissing are handled alike.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onConfirm,
                shape = RoundedCornerShape(999.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) {
                // The 999.dp corner radius is larger than half the button's height, so the corners
                // clamp into full semicircles and give a pill shape.
                Text(AccessibilityDisclosureText.BUTTON_AGREE,
                    fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                shape = RoundedCornerShape(999.dp)
            ) {
                Text(AccessibilityDisclosureText.BUTTON_THANKS,
                    fontWeight = FontWeight.Bold)
            }
        },
        title = { Text(AccessibilityDisclosureText.TITLE) },
        text = {
            Text(
                AccessibilityDisclosureText.FULL,
                style = MaterialTheme.typography.bodyMedium
            )
        },
        shape = shape
    )
}
