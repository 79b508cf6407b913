package com.valratec.app

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.network.InstantAlert
import com.valratec.app.network.ScreenshotPayload
import com.valratec.app.network.parseServerInstant
import java.time.Duration
import java.time.Instant
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardAlertsTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private lateinit var child: String

    /** A parent signed in here with one child, Sam, whose phone raises [alerts]. */
    private fun samRaises(vararg alerts: InstantAlert) {
        val parent = backend.registerParent()
        child = backend.pairChild(parent, "Sam")
        runBlocking { alerts.forEach { backend.apiAs(child).sendInstantAlert(it) } }
        backend.signInHereAsParent(parent)
    }

    private fun click(text: String) {
        compose.scrollHomeTo(text)
        compose.onAllNodesWithText(text)[0].performClick()
    }

    @Test fun requestsAreApprovedForTheChosenMinutesOrDeclinedAndAParentCodeUseIsMarkedSeen() {
        samRaises(
            InstantAlert("LOW", "EXTENSION_REQUEST", "Asked for 30 more minutes for YouTube.", "30 min"),
            InstantAlert("LOW", "PARENT_CODE_UNLOCK", "Unlocked with the parent code for 15 min"),
        )
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.scrollHomeTo("Today (2)")
            compose.scrollHomeTo("Sam: Unlocked with the parent code for 15 min")
            compose.scrollHomeTo("Asked for 30 more minutes. Approve:")
            click("30 min")
            compose.scrollHomeTo("Today (1)")
            val until = runBlocking { backend.apiAs(child).getMyWellbeing().goals?.extra_time_until }
            val granted = Duration.between(Instant.now(), parseServerInstant(until)).toMinutes()
            assertTrue("granted $granted min", granted in 29..30)
            click("Mark as seen")
            compose.scrollHomeTo("All Quiet Today")

            runBlocking { backend.apiAs(child).sendInstantAlert(InstantAlert("LOW", "EXTENSION_REQUEST", "Asked for 15 more minutes for Roblox.", "15 min")) }
            compose.refreshHome()
            compose.waitForText("1 new alert")
            click("Dismiss")
            compose.scrollHomeTo("All Quiet Today")
            assertNotNull(backend.stub.received.firstOrNull { it.path.endsWith("/decline") && it.status == 200 })
        }
    }

    @Test fun aSafetyAlertIsViewedMarkedSafeOrArchived() {
        samRaises(InstantAlert("HIGH", "SELF_HARM", "A worrying search", "how to die — https://www.google.com/search?q=how+to+die"))
        runBlocking {
            val image = Base64.getEncoder().encodeToString(byteArrayOf(1, 2, 3))
            backend.apiAs(child).uploadScreenshot(ScreenshotPayload(package_name = "com.example.chat", image_base64 = image, local_nsfw_explicit = 0.95f))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.scrollHomeTo("Today (2)")
            compose.scrollHomeTo("Flagged: \"how to die\"")
            compose.onNodeWithText("\"how to die\"").assertIsDisplayed()

            click("View screenshot")
            compose.waitForText("Captured Alert Screenshot")
            compose.onNodeWithText("Sam • ", substring = true).assertIsDisplayed()
            compose.onNodeWithContentDescription("Close").performClick()

            click("Mark safe")
            compose.onNode(hasText("Mark safe") and hasAnyAncestor(isDialog())).performClick()
            compose.waitUntil(15_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
            assertEquals("""{"always_allow":false}""", backend.stub.received.single { it.path.endsWith("/mark_safe") }.body)

            click("Archive")
            compose.scrollHomeTo("All Quiet Today")
            click("Archive (2)")
            compose.onNodeWithText("A worrying search").assertIsDisplayed()
        }
    }

    @Test fun goToLocationOpensTheChildsLocationTab() {
        samRaises(InstantAlert("HIGH", "PLACE_LEAVE", "Left School", "School"))
        ActivityScenario.launch(MainActivity::class.java).use {
            click("Go to location")
            compose.waitForText("Locate now")
            val selected = ApplicationProvider.getApplicationContext<Context>()
                .getSharedPreferences("parent_tabs", Context.MODE_PRIVATE).getString("selected_child_id", null)
            assertEquals(runBlocking { backend.apiAs(backend.tokens.getToken()).getDevices() }.single().id, selected)
        }
    }

    @Test fun aTappedNotificationScrollsToTheAlertsAndEverySyncHandsTheAlertsToTheNotifier() {
        samRaises(InstantAlert("HIGH", "SELF_HARM", "A worrying search"))
        val context = ApplicationProvider.getApplicationContext<Context>()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("SAM • TODAY")
            // As a tap on an alert notification sets it while the app is open.
            scenario.onActivity { it.openAlertsRequested = true }
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Alerts").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Alerts").assertIsDisplayed()
            scenario.onActivity { assertFalse(it.openAlertsRequested) }

            val notified = { context.getSharedPreferences("alert_notifier", Context.MODE_PRIVATE).getStringSet("notified_ids", emptySet())!! }
            assertEquals(1, notified().size)
            runBlocking { backend.apiAs(child).sendInstantAlert(InstantAlert("HIGH", "BULLYING", "Mean messages")) }
            compose.refreshHome()
            compose.waitForText("1 new alert")
            compose.waitUntil(15_000) { notified().size == 2 }
        }
    }
}
