package com.valratec.app.services

import android.accessibilityservice.AccessibilityService
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import android.view.Display
import com.valratec.app.network.ApiService
import com.valratec.app.network.ScreenshotPayload
import com.valratec.app.utils.ScreenCheckHealth
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A safety screen check: the accessibility service's screenshot of the phone's screen, sent to the
 * server as a JPEG with the app it shows. No classifier runs on the phone, so the local NSFW
 * scores stay out. How each check went is told to [ScreenCheckHealth].
 */
class ScreenCheckCapture(
    private val service: AccessibilityService,
    private val api: ApiService,
    private val scope: CoroutineScope,
) {
    /** Takes a check of [pkg] on screen; [immediate] when a safety rule has just matched there. */
    fun take(pkg: String, immediate: Boolean) {
        if (!ScreenCheckHealth.isSupported()) return
        service.takeScreenshot(Display.DEFAULT_DISPLAY, service.mainExecutor, object : AccessibilityService.TakeScreenshotCallback {
            override fun onSuccess(result: AccessibilityService.ScreenshotResult) {
                // The screenshot is a hardware bitmap, which can't be compressed: a software copy can.
                // A buffer that can't be read is a failed check, not the end of the service.
                val bitmap = runCatching { result.hardwareBuffer.use { Bitmap.wrapHardwareBuffer(it, result.colorSpace) } }
                    .getOrNull()?.copy(Bitmap.Config.ARGB_8888, false)
                if (bitmap == null) ScreenCheckHealth.onCheckResult(false) else send(bitmap, pkg, immediate)
            }

            override fun onFailure(errorCode: Int) {
                Log.w(TAG, "Screen check not taken: error $errorCode")
                ScreenCheckHealth.onCheckResult(false)
            }
        })
    }

    private fun send(bitmap: Bitmap, pkg: String, immediate: Boolean) {
        val takenAt = System.currentTimeMillis()
        scope.launch(Dispatchers.IO) {
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            val image = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)
            try {
                api.uploadScreenshot(ScreenshotPayload(pkg, takenAt, image, LocalDate.now().toString(), immediate))
                ScreenCheckHealth.onCheckResult(true)
            } catch (e: Exception) {
                Log.w(TAG, "Screen check not sent: ${e.message}")
                ScreenCheckHealth.onCheckResult(false)
            }
        }
    }

    private companion object {
        const val TAG = "ScreenCheckCapture"
        const val JPEG_QUALITY = 70
    }
}
