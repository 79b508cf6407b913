package com.valratec.app

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A prominent disclosure in onboarding, shown before Android is asked for the permission. Only the
 * agree button calls onConfirm; a back press or a tap outside counts as "Not Now".
 */
@Composable
fun OnboardingDisclosureDialog(title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(24.dp),
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(text, style = MaterialTheme.typography.bodyMedium) },
        confirmButton = { Button(onClick = onConfirm) { Text("I Understand & Agree") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Not Now") } },
    )
}
