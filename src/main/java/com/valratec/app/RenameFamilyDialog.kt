/*
 * Shows an AlertDialog whose single-line field reads newFamilyNameInput, with typing, Save and
 * closing each handed to a separate action object. The dialog holds no state of its own: the
 * caller owns the input text, the family name and the visibility flag. Save's action receives the
 * token manager and all three states.
 */
package com.valratec.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.valratec.app.utils.TokenManager

/** Renames the family on this phone; a blank name keeps the old one. */
@Composable
fun RenameFamilyDialog(
    tokenManager: TokenManager,
    newFamilyNameInput: MutableState<String>,
    familyName: MutableState<String>,
    showRenameFamilyDialog: MutableState<Boolean>,
) {
    // Tapping outside and pressing Cancel each build a CloseRenameDialogAction on the same flag,
    // so both paths end the dialog identically.
    AlertDialog(
        onDismissRequest = CloseRenameDialogAction(showRenameFamilyDialog),
        title = { Text("Rename your family") },
        text = {
            OutlinedTextField(
                value = newFamilyNameInput.value,
                onValueChange = NewFamilyNameChangeAction(newFamilyNameInput),
                label = { Text("Family name") },
                singleLine = true,
            )
        },
        confirmButton = {
            TextButton(onClick = RenameFamilyConfirmAction(tokenManager, newFamilyNameInput, familyName, showRenameFamilyDialog)) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = CloseRenameDialogAction(showRenameFamilyDialog)) { Text("Cancel") } },
    )
}
