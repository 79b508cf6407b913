/*
 * Builds screenshot viewer data from one alert and hands it to the viewer callback. The title is
 * fixed, and the subtitle joins the device name with the alert's formatted time.
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

internal class ViewScreenshotAction(
    private val onViewScreenshot: (ScreenshotViewerData) -> Unit,
    private val alert: AlertResponse,
) : () -> Unit {
    override fun invoke() {
        // This throws if the alert has no screenshot URL, so call it only for alerts that have
        // one.
        val url = alert.screenshot_url!!
        // Alerts without a device name are labeled "Child Device".
        val childName = alert.device_name ?: "Child Device"
        val topBarSubtitle = "$childName • ${formatTimestampWithTime(alert.created_at)}"
        onViewScreenshot(
            ScreenshotViewerData(
                screenshotUrl = url,
                topBarTitle = "Captured Alert Screenshot",
                topBarSubtitle = topBarSubtitle,
                riskLevel = alert.risk_level,
                tag = alert.tag,
                reason = alert.reason,
                isFromAlert = true
            )
        )
    }
}
