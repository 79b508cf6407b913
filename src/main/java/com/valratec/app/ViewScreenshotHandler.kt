/*
 * Stores the given screenshot data in shared state, replacing whatever data was being viewed
 * before.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

class ViewScreenshotHandler(
    private val viewingScreenshotData: MutableState<ScreenshotViewerData?>
) : (ScreenshotViewerData) -> Unit {
    override fun invoke(data: ScreenshotViewerData) {
        viewingScreenshotData.value = data
    }
}
