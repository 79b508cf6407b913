/*
 * Fills a button row with a small spinner and a "Signing…" label while isGenerating is true, and
 * with a bold "Sign & get code" label otherwise.
 */
package com.valratec.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.ParentConsentButtonContent(isGenerating: Boolean) {
    if (isGenerating) {
        // The onPrimary color keeps the spinner visible against the button's primary-colored
        // background.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
        )
        // Puts a fixed gap between the spinner and its label.
        Spacer(Modifier.width(8.dp))
        // maxLines = 1 keeps each label on a single line inside the row.
        Text("Signing…", maxLines = 1)
    } else {
        Text("Sign & get code", fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
