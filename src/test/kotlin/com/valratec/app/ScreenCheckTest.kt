package com.valratec.app

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.hardware.HardwareBuffer
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valratec.app.network.InstantAlert
import com.valratec.app.network.ScreenshotPayload
import com.valratec.app.services.AccountabilityAccessibilityService
import com.valratec.app.utils.ScreenCheckHealth
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNativeBitmap

/** Safety screen checks: the child's service takes and sends them, the parent's card shows them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ScreenCheckTest.GpuBitmap::class])
class ScreenCheckTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    /**
     * Robolectric's accessibility shadow hands over a 1 x 1 HardwareBuffer, but its native graphics
     * can't wrap one in a Bitmap (no GPU: wrapHardwareBuffer gives null). This fills in that one step
     * with a bitmap of the buffer's size; the service's code does the rest as on a phone.
     */
    @Implements(value = Bitmap::class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    class GpuBitmap : ShadowNativeBitmap() {
        companion object {
            @JvmStatic @Implementation
            fun wrapHardwareBuffer(buffer: HardwareBuffer, colorSpace: ColorSpace?): Bitmap =
                Bitmap.createBitmap(buffer.width, buffer.height, Bitmap.Config.ARGB_8888)
        }
    }

    private val app: Context get() = ApplicationProvider.getApplicationContext()
    private val parent by lazy { backend.registerParent() }
    private lateinit var service: AccountabilityAccessibilityService

    /** This phone as the paired child with its service connected; its first tick runs with [opens]. */
    private fun childPhone(token: String = backend.pairChild(parent, "Sam")) {
        backend.signInHereAsChild(token)
        service = Robolectric.setupService(AccountabilityAccessibilityService::class.java)
        service.systemConnects()
    }

    /** [pkg] comes to the front showing [text]. */
    private fun opens(pkg: String, text: String? = null) {
        shadowOf(service).setRootInActiveWindow(AccessibilityNodeInfo().apply { this.text = text })
        service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
        later(0)
    }

    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The screen checks the stand-in has received so far, as sent. */
    private fun uploads(count: Int): List<JsonObject> {
        fun sent() = backend.stub.received.filter { it.path == "/api/screenshots" && it.status == 200 }
        waitUntil("$count screen checks arrive") { sent().size >= count }
        return sent().map { JsonParser.parseString(it.body).asJsonObject }
    }

    private fun jpeg(): String = ByteArrayOutputStream().let {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, it)
        Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
    }

    @Test fun aSafetyMatchSendsTheScreenWithItsAlertAndRoutineChecksFollow() {
        childPhone()
        // The server unreachable at first: the same screen, shown again once it is back, still goes.
        backend.tokens.saveServerUrl("http://127.0.0.1:9/")
        opens("com.example.chat", "send nudes")
        waitUntil("the alert has failed") {
            ShadowLog.getLogsForTag("AccountabilityService").any { it.msg.startsWith("Safety alert not sent") }
        }
        backend.tokens.saveServerUrl(backend.stub.url)
        opens("com.example.chat", "send nudes")
        val check = uploads(1).single()
        assertEquals("com.example.chat", check.get("package_name").asString)
        assertTrue(check.get("is_immediate_safety").asBoolean)
        // The image is the shadow's screenshot (1 x 1) as a JPEG.
        val image = Base64.decode(check.get("image_base64").asString, Base64.DEFAULT)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(image, 0, image.size, options)
        assertEquals("image/jpeg", options.outMimeType)
        assertEquals(1, options.outWidth)
        val alert = runBlocking { backend.apiAs(parent).getAlerts() }.single()
        assertEquals("EXPLICIT", alert.tag)
        assertNotNull(alert.screenshot_url)

        later(15 * 60)
        assertFalse(uploads(2).last().get("is_immediate_safety").asBoolean)
    }

    @Test fun theCardBrowsesTheChecksAndARiskyOneIsTheAlertsScreenshot() {
        val child = backend.apiAs(backend.pairChild(parent, "Sam"))
        val now = System.currentTimeMillis()
        runBlocking { listOf(now - 2_000, now - 1_000).forEach { child.uploadScreenshot(ScreenshotPayload("com.example.chat", it, jpeg())) } }
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.scrollHomeTo("Clear Sky today")
            compose.onNodeWithText("2 screen checks reviewed today, nothing flagged").assertExists()
            compose.scrollHomeTo("Check 1 of 2", substring = true)
            compose.onNodeWithContentDescription("Older check").performScrollTo().performClick()
            compose.onNodeWithText("Check 2 of 2", substring = true).performClick()
            // The viewer shows the image once it has downloaded it.
            compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("Screen check")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Close").performClick()

            runBlocking {
                child.sendInstantAlert(InstantAlert("HIGH", "EXPLICIT", "Explicit words on screen"))
                child.uploadScreenshot(ScreenshotPayload("com.example.chat", System.currentTimeMillis(), jpeg(), is_immediate_safety = true))
            }
            compose.refreshHome()
            compose.scrollHomeTo("1 Safety Notice")
            compose.scrollHomeTo("View screenshot")
            compose.onNodeWithText("View screenshot").performClick()
            compose.waitForText("Captured Alert Screenshot")
        }
    }

    @Test fun checkScreenNowOnTheCardBringsANewCheckFromThePhone() {
        val child = backend.pairChild(parent, "Sam")
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.scrollHomeTo("Check screen now")
            compose.onNodeWithText("Check screen now").performScrollTo().performClick()
            compose.waitForText("phone for a screen check", substring = true)
        }
        childPhone(child)
        // The first tick's heartbeat brings the request; no routine check is due for 15 minutes.
        opens("com.example.video")
        assertEquals("com.example.video", uploads(1).single().get("package_name").asString)
    }

    @Test fun failingCapturesShowOnTheChildsChecklist() {
        childPhone()
        val ours = ComponentName(app, AccountabilityAccessibilityService::class.java).flattenToString()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ours)
        shadowOf(service).setTakeScreenshotErrorCode(AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERNAL_ERROR)
        opens("com.example.video")
        later(15 * 60)
        assertFalse(ScreenCheckHealth.isFailing())
        later(2 * 15 * 60)
        assertTrue(ScreenCheckHealth.isFailing())
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Safety screen checks aren't working")
        }
    }
}
