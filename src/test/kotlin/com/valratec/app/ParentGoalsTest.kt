/*
 * Exercises the parent's Limits tab for a family with one child. Each test pairs the child, may
 * seed apps or limits through the API, opens the tab through openLimits, edits the form, saves,
 * and then reads the stored goals back from the API. The parent account is created lazily on first
 * use of parent, so pairChild, openLimits and deviceId share one account within a test. Fields are
 * found by text, so after typing they are looked up by their new value ("180", "25:99") rather
 * than by their label. Failed validation must send no POST, and a stopped stub must produce the
 * offline save message.
 */
package com.valratec.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.valratec.app.network.AllowedApp
import com.valratec.app.network.AppLimitItem
import com.valratec.app.network.InstalledAppsPayload
import com.valratec.app.network.UpdateGoalsPayload
import com.valratec.app.network.modeFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParentGoalsTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val parent by lazy { backend.registerParent() }

    /**
     * Scrolls the node into view before clicking, for controls further down the long form.
     */
    private fun SemanticsNodeInteraction.tap() = performScrollTo().performClick()

    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Matches an editable node whose label or typed content contains this text, which is why a
     * field can be found later by the value it holds.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** The app opened on the Limits tab of the family's only child. */
    private fun openLimits(block: () -> Unit) {
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Requiring a selectable node picks the tab itself rather than any other "Limits"
            // text.
            compose.onNode(hasText("Limits") and isSelectable()).performClick()
            waitFor("Daily Total Screen Time")
            block()
        }
    }

    private fun save(result: String) {
        compose.onNodeWithText("Save").tap()
        waitFor(result)
    }

    @Test fun savedGuardrailsReachTheChildAndComeBack() {
        val child = backend.pairChild(parent, "Maya")
        runBlocking {
            backend.apiAs(child).uploadInstalledApps(
                InstalledAppsPayload(listOf(AllowedApp("com.example.maps", "Maps"), AllowedApp("com.example.chat", "Chat")))
            )
        }
        openLimits {
            // The "3 hours" preset must be stored as 180 minutes, as checked below.
            compose.onNodeWithText("3 hours").tap()
            // The first Block pill sets the total's mode, the first 1h chip sets the social limit
            // to 60, and Reminder at index 1 sets social's mode, which is stored as "goal".
            compose.onAllNodesWithText("Block")[0].tap()
            compose.onAllNodesWithText("1h")[0].tap()
            compose.onAllNodesWithText("Reminder")[1].tap()
            // Wind-down runs past midnight, from 21:30 to 06:30, and the times must be stored
            // exactly as typed.
            field("Starts (HH:mm)").performTextReplacement("21:30")
            field("Ends (HH:mm)").performTextReplacement("06:30")
            compose.onNodeWithText("Add app").tap()
            waitFor("Chat")
            // Only Maps is picked from the child's uploaded apps, so Add shows a count of 1.
            compose.onNodeWithText("Maps").performClick()
            compose.onNodeWithText("Add 1").performClick()
            save("Guardrails saved.")
        }

        // Read with the child's client, so these are the goals the device itself receives.
        val goals = runBlocking { backend.apiAs(child).getMyWellbeing().goals!! }
        assertEquals(180, goals.daily_screen_time_limit_minutes)
        assertEquals("block", goals.modeFor("total"))
        assertEquals(mapOf("social" to 60), goals.category_limits)
        assertEquals("goal", goals.modeFor("social"))
        assertEquals("21:30" to "06:30", goals.wind_down_start to goals.wind_down_end)
        assertEquals(listOf(AllowedApp("com.example.maps", "Maps")), goals.always_allowed)

        // Reopening the tab shows that the saved values load back into the form, where they are
        // now found by value.
        openLimits {
            field("180").assertExists()
            field("60").assertExists()
            field("21:30").assertExists()
            field("06:30").assertExists()
            compose.onNodeWithText("com.example.maps").assertExists()
        }
    }

    @Test fun badFieldsAreFlaggedAndNothingIsSentAndAFailedSaveSaysSo() {
        backend.pairChild(parent, "Maya")
        openLimits {
            // 25:99 is not a valid 24-hour time and 2000 is outside 1 to 1440, so one save must
            // flag both fields.
            field("Starts (HH:mm)").performTextReplacement("25:99")
            field("Ends (HH:mm)").performTextReplacement("06:30")
            // Index 1 is the second editable field on the tab.
            compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("2000")
            save("Please fix the highlighted fields.")
            compose.onNodeWithText("Use 24-hour time, like 21:30").assertExists()
            compose.onNodeWithText("Enter minutes from 1 to 1440, or leave it blank").assertExists()

            field("25:99").performTextReplacement("")
            field("2000").performTextReplacement("")
            // With both bad fields cleared only an end time remains, and that is refused because
            // wind-down needs both times.
            save("Enter a bedtime too, or clear both")
            // None of the failed saves may have posted to this device's goals endpoint.
            assertNull(backend.stub.lastTo("/api/goals/device/${deviceId()}", "POST"))

            field("06:30").performTextReplacement("")
            // Once every field is valid, stopping the stub turns the save into a connection
            // failure.
            backend.stub.stop()
            save("Couldn't save. No connection. Check your internet and try again.")
        }
    }

    @Test fun appLimitsChangeModeAndGoAway() {
        backend.pairChild(parent, "Maya")
        // Two limits in block mode; the test then switches the first one to Reminder and removes
        // the second.
        val limits = listOf(AppLimitItem("com.example.game", "Game", 30, "block"), AppLimitItem("com.example.video", "Video", 45, "block"))
        runBlocking { backend.apiAs(parent).updateDeviceGoals(deviceId(), UpdateGoalsPayload(app_limits = limits)) }
        openLimits {
            waitFor("30 min/day • blocks when time's up")
            // The total's pill comes first, then one per app row.
            compose.onAllNodesWithText("Reminder")[1].tap()
            waitFor("30 min/day • reminder only")
            // Index 1 is the second row's remove button, the Video limit.
            compose.onAllNodesWithContentDescription("Remove limit")[1].tap()
            compose.onNodeWithText("Video").assertDoesNotExist()
            save("Guardrails saved.")
        }
        val saved = runBlocking { backend.apiAs(parent).getDeviceWellbeing(deviceId()).goals!!.app_limits }
        // Only the first limit remains, with its mode now "goal", the stored value for Reminder.
        assertEquals(listOf(limits[0].copy(mode = "goal")), saved)
    }

    /**
     * Looks up the id through the parent's device list; single() fails if the test paired no child
     * or more than one.
     */
    private fun deviceId() = runBlocking { backend.apiAs(parent).getParentDevices().single().id }
}
