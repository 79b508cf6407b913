package com.valratec.app.ui

import androidx.compose.runtime.MutableState
import com.valratec.app.network.WebSiteRow

// Opens the menu for the given row.
internal class MenuOpenAction(
    private val row: WebSiteRow,
    private val menuFor: MutableState<WebSiteRow?>,
) : () -> Unit {
    override fun invoke() {
        // This replaces any previously open row, so at most one menu is open.
        menuFor.value = row
    }
}
