package com.valratec.app.ui.parent

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/** A screen reader says the code digit by digit, so it can be read out or written down. */
fun SemanticsPropertyReceiver.parentCodeDescription(code: String) {
    contentDescription = "Parent code " + code.toList().joinToString(" ")
}
