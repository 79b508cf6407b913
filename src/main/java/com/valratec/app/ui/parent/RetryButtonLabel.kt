package com.valratec.app.ui.parent

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The label of the parent code's retry buttons. */
@Composable
fun RetryButtonLabel() {
    Text("Try again")
}
