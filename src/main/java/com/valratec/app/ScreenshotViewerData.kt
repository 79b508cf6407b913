package com.valratec.app

/** What the screenshot viewer shows: the image, its title lines and, for an alert, why it was taken. */
data class ScreenshotViewerData(
    val screenshotUrl: String,
    val topBarTitle: String,
    val topBarSubtitle: String,
    val riskLevel: String,
    val tag: String,
    val reason: String,
    val isFromAlert: Boolean,
)
