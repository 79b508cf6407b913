/*
 * Detects vertical drags and passes each step to StatusNoticeSwipeDismiss, which calls onDismiss
 * on a fast upward move.
 */
package com.valratec.app

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.statusNoticeDragGesture(onDismiss: () -> Unit) {
    detectVerticalDragGestures(
        onVerticalDrag = StatusNoticeSwipeDismiss(onDismiss),
    )
}
