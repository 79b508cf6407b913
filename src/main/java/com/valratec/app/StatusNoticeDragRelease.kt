package com.valratec.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun statusNoticeDragRelease(
    scope: CoroutineScope,
    velocity: Float,
    onDismiss: () -> Unit,
    dragX: MutableState<Float>,
) {
    // Dismiss once dragged far enough, otherwise snap back into place.
    val release = kotlin.math.abs(dragX.value) > 180f
    // The check is strict, so exactly 180 px snaps back, and dismissing leaves dragX unchanged.
    if (release) {
        onDismiss()
    } else {
        dragX.value = 0f
    }
}
