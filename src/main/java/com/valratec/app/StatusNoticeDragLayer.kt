package com.valratec.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlin.ranges.coerceIn

/**
 * Moves the notice with the drag offset and fades it as the offset grows in either direction.
 */
internal class StatusNoticeDragLayer(private val dragX: MutableState<Float>) : (GraphicsLayerScope) -> Unit {

    // Follows the horizontal drag and fades out the further the notice is pulled.
    override fun invoke(scope: GraphicsLayerScope) {
        scope.translationX = dragX.value
        // Alpha falls linearly: 300 px gives 0.5, and from 480 px on it stays at 0.2.
        scope.alpha = (1f - kotlin.math.abs(dragX.value) / 600f).coerceIn(0.2f, 1f)
    }
}
