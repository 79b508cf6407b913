package com.valratec.app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Drives the child location-sharing permission flow; [stage] holds the
 * single step of the flow that is currently shown.
 */
class LocationPermissionFlowState {

    enum class Stage {
        IDLE,
        DISCLOSURE,
        BACKGROUND_EXPLAIN,
        BACKGROUND_SETTINGS,
        FOREGROUND_SETTINGS,
    }

    /**
     * Compose state, so changes recompose readers.
     */
    internal var stage by mutableStateOf(Stage.IDLE)

    /** Begin the flow: show the disclosure first. */
    fun start() {
        // Calling start() from any stage, even mid-flow, returns to DISCLOSURE.
        stage = Stage.DISCLOSURE
    }
}
