/*
 * Callable wrapper that forwards each invocation to onCenter.
 */
package com.valratec.app.ui.parent.location

internal class StatusCardCenterAction(private val onCenter: () -> Unit) : () -> Unit {
    override fun invoke() {
        onCenter()
    }
}
