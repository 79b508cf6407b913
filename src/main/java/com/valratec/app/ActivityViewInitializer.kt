/*
 * Creates the starting activity-view state as a fresh Compose MutableState on each call, with
 * screen time preselected.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.valratec.app.ui.parent.nav.ActivityView

/** Initial activity-view state, defaulting to [ActivityView.SCREEN_TIME]. */
internal object ActivityViewInitializer : () -> MutableState<ActivityView> {
    override fun invoke(): MutableState<ActivityView> =
            mutableStateOf(ActivityView.SCREEN_TIME)
}
