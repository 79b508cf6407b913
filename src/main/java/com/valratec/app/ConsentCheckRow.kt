/*
 * One row that acts as a single checkbox for both touch and accessibility.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/** A consent box with its statement; the whole row toggles it. */
@Composable
fun ConsentCheckRow(checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String) {
    // With toggleable and Role.Checkbox the row is the clickable, announced control. The state
    // stays with the caller, who must pass the new value back in as checked.
    Row(
        Modifier.toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null onCheckedChange leaves the box non-interactive, so a tap on it is handled once,
        // by the row.
        Checkbox(checked = checked, onCheckedChange = null)
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}
