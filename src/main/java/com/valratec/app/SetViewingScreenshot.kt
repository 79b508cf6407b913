/*
 * Returns a callback that stores the screenshot data to be shown in the viewer.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

fun SetViewingScreenshot(viewingScreenshotState: MutableState<ScreenshotViewerData?>): (ScreenshotViewerData) -> Unit {
    return { data -> viewingScreenshotState.value = data }
}
