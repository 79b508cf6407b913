package com.valratec.app

import android.app.Application
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.network.AlertResponse
import com.valratec.app.receivers.TamperReceiver
import com.valratec.app.ui.ParentSettingsUnlockActivity
import com.valratec.app.utils.ParentCode
import com.valratec.app.utils.PhoneLockStore
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

/** The child's phone: device admin, the protected-settings wall, its heartbeat and the parent code. */
@RunWith(RobolectricTestRunner::class)
class TamperProtectionTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val admin = ComponentName(app, TamperReceiver::class.java)
    private lateinit var parentToken: String
    private lateinit var deviceId: String

    @Before fun pairThisPhone() {
        parentToken = backend.registerParent()
        backend.signInHereAsChild(backend.pairChild(parentToken, "Ada's phone"))
        deviceId = runBlocking { backend.apiAs(parentToken).getDevices().single().id }
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(admin)
    }

    @Test fun disableRequestOpensTheWallAndAlertsTheParent() {
        // The wall opens at most once every 2.5 s, counted from the phone's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        app.sendOrderedBroadcast(Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(admin), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ParentSettingsUnlockActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        val attempt = waitForAlert("TAMPER_ATTEMPT")
        assertEquals("HIGH", attempt.risk_level)

        app.sendBroadcast(Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("HIGH", waitForAlert("TAMPER_SUCCESS").risk_level)
    }

    @Test fun parentsUnlockClosesTheWallOnTheNextHeartbeat() {
        ActivityScenario.launch(ParentSettingsUnlockActivity::class.java).use { wall ->
            compose.onNodeWithText("These settings are protected").assertExists()
            step("the first heartbeat") { backend.stub.lastTo("/api/heartbeat") != null }
            assertTrue(backend.stub.lastTo("/api/heartbeat")!!.body.contains("\"device_admin_enabled\":true"))

            runBlocking { backend.apiAs(parentToken).guardUnlock(deviceId) }
            step("the wall to close") { wall.isClosed() }
            assertEquals("Your parent unlocked protection for 15 minutes", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test fun parentCodeUnlocksOfflineAndTheParentIsToldOnceOnline() {
        val secret = runBlocking { backend.apiAs(parentToken).getParentCode(deviceId).secret }
        ActivityScenario.launch(ParentSettingsUnlockActivity::class.java).use { wall ->
            // The heartbeat hands the phone the secret behind the parent's code.
            step("the secret") { PhoneLockStore.parentCodeSecret(app) == secret }
            backend.stub.stop()

            compose.onNodeWithText("I have the parent code").performClick()
            type(ParentCode.codeAt(secret)!!)
            compose.onNodeWithText("Code accepted").assertExists()
            compose.onNodeWithText("15 min").performClick()
            step("the alert to be queued") { PhoneLockStore.pendingUnlockAlert(app) != null }
            step("the wall to close") { wall.isClosed() }
            assertEquals("Your parent unlocked protection for 15 minutes", ShadowToast.getTextOfLatestToast())
        }

        backend.stub.start()
        backend.tokens.saveServerUrl(backend.stub.url)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16))
        ActivityScenario.launch(ParentSettingsUnlockActivity::class.java).use {
            val told = waitForAlert("PARENT_CODE_UNLOCK")
            assertEquals("Tamper protection unlocked with the parent code for 15 min", told.reason)
        }
    }

    @Test fun wrongCodesShowTheTriesLeftAndTheFifthLocksOut() {
        val secret = runBlocking { backend.apiAs(parentToken).getParentCode(deviceId).secret }
        val right = ParentCode.codeAt(secret)!!
        val wrong = right.map { '0' + (it - '0' + 5) % 10 }.joinToString("")
        ActivityScenario.launch(ParentSettingsUnlockActivity::class.java).use {
            step("the secret") { PhoneLockStore.parentCodeSecret(app) == secret }
            compose.onNodeWithText("I have the parent code").performClick()
            repeat(4) { type(wrong) }
            compose.onNodeWithText("That code isn't right. 1 try left.").assertExists()
            type(wrong)
            compose.onNodeWithText("Too many wrong codes", substring = true).assertExists()
            // Even the right code is refused while locked out.
            type(right)
            compose.onNodeWithText("Too many wrong codes", substring = true).assertExists()
            compose.onNodeWithText("Code accepted").assertDoesNotExist()
        }
    }

    @Test fun goBackSendsTheTamperAlertAndGoesHome() {
        ActivityScenario.launch(ParentSettingsUnlockActivity::class.java).use { wall ->
            compose.onNodeWithText("Go back").performClick()
            assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
            assertTrue(wall.isClosed())
            assertTrue(waitForAlert("TAMPER_ATTEMPT").reason.startsWith("Someone tried to open protected settings"))
        }
    }

    /** Digit by digit, as a child types. */
    private fun type(code: String) = code.forEach { compose.onNode(hasSetTextAction()).performTextInput("$it") }

    private fun ActivityScenario<ParentSettingsUnlockActivity>.isClosed(): Boolean {
        var closed = true
        runCatching { onActivity { closed = it.isFinishing } }
        return closed
    }

    /** Runs the main looper's clock forward in small steps, so the wall's 4 s heartbeats go out. */
    private fun step(what: String, done: () -> Boolean) {
        repeat(400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    private fun waitForAlert(category: String): AlertResponse {
        var found: AlertResponse? = null
        step("a $category alert") {
            found = runBlocking { backend.apiAs(parentToken).getAlerts() }.firstOrNull { it.tag == category }
            found != null
        }
        return found!!
    }
}
