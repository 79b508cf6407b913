package com.valratec.app.ui.parent.location

/**
 * Forwards each call to onCenter and holds no state of its own.
 */
private class StatusCardCenterAction(private val onCenter: () -> Unit) : () -> Unit {
    override fun invoke() {
        onCenter()
    }
}
