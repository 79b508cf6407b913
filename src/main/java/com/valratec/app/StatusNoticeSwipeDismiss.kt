package com.valratec.app

import androidx.compose.ui.input.pointer.PointerInputChange

internal class StatusNoticeSwipeDismiss(private val onDismiss: () -> Unit) : (PointerInputChange, Float) -> Unit {

    // A quick upward swipe dismisses the notice.
    override fun invoke(change: PointerInputChange, dy: Float) {
        // Negative dy is upward; every move event beyond 12 px up calls onDismiss.
        if (dy < -12f) onDismiss()
    }
}
