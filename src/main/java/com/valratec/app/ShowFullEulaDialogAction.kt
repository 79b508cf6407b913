/*
 * Returns a callback that sets the flag showing the full EULA.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

fun showFullEulaDialogAction(showFullEulaDialog: MutableState<Boolean>): () -> Unit {
    return { showFullEulaDialog.value = true }
}
