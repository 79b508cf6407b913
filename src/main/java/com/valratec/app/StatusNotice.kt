/*
 * Keeps its own copy of the message in shown, and that copy decides whether the card is visible.
 * One dismiss lambda serves three gestures: a pointerInput handler, a horizontal draggable whose
 * release is passed to statusNoticeDragRelease, and the card content. The drag offset lives in
 * dragX and moves the card through a graphics layer. Dismissal clears both the copy and the
 * caller's message.
 */
package com.valratec.app

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/**
 * The dashboard's notice: each new [statusMessage] slides in from the top and stays until it is
 * closed, swiped up or dragged aside, which also clears the message.
 */
@Composable
fun StatusNotice(statusMessage: MutableState<String>) {
    // An empty message never hides a notice that is already shown; only the dismiss lambda sets
    // this back to null.
    val shown = remember { mutableStateOf<String?>(null) }
    val dragX = remember { mutableStateOf(0f) }
    // Keyed on the text, so posting the same message again doesn't relaunch this unless it was
    // cleared in between. Each new message resets the drag offset, so the card enters unshifted.
    LaunchedEffect(statusMessage.value) {
        if (statusMessage.value.isNotEmpty()) {
            shown.value = statusMessage.value
            dragX.value = 0f
        }
    }
    // Clearing statusMessage as well changes the effect's key, so the same text posted later shows
    // again.
    val onDismiss = {
        shown.value = null
        statusMessage.value = ""
    }
    AnimatedVisibility(
        visible = shown.value != null,
        enter = slideInVertically(initialOffsetY = StatusNoticeEnterOffset()),
        exit = slideOutVertically(targetOffsetY = StatusNoticeExitOffset()),
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .graphicsLayer(StatusNoticeDragLayer(dragX))
                .pointerInput(Unit) { statusNoticeDragGesture(onDismiss) }
                .draggable(
                    rememberDraggableState(StatusNoticeDragUpdate(dragX)),
                    Orientation.Horizontal,
                    onDragStopped = { velocity -> statusNoticeDragRelease(this, velocity, onDismiss, dragX) },
                ),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
            elevation = CardDefaults.cardElevation(6.dp),
        ) {
            // Receives the same dismiss lambda as the gestures, plus the shown state it displays.
            StatusNoticeContent(onDismiss, shown)
        }
    }
}
