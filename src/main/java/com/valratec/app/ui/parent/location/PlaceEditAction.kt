/*
 * Callable that passes its fixed list index to onEdit when invoked.
 */
package com.valratec.app.ui.parent.location

internal class PlaceEditAction(private val onEdit: (Int) -> Unit, private val index: Int) : () -> Unit {
    override fun invoke() {
        onEdit(index)
    }
}
