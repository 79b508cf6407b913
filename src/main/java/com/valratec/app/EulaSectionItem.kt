/*
 * Lays out one EULA section as a bold title with its body text below in the muted variant colour,
 * both as children of the caller's column.
 */
package com.valratec.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One numbered section of the full EULA. */
@Composable
fun ColumnScope.EulaSectionItem(title: String, content: String) {
    // The top padding separates each section from the one before it.
    Text(title, modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
    Text(content, modifier = Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
