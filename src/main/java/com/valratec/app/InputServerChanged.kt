/*
 * Copies each edit of the server field into the shared inputServer state.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

internal class InputServerChanged(
    private val inputServer: MutableState<String>
) : (String) -> Unit {
    override fun invoke(server: String) {
        inputServer.value = server
    }
}
