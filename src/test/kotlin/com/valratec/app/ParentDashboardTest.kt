/*
 * Checks the parent's home dashboard against seeded data. Each test registers a parent, pairs
 * children and posts their reports or alerts through the children's own API clients, signs the
 * phone in as the parent, then launches MainActivity and reads the Compose tree. The expected
 * strings fix how the dashboard formats data: 95 minutes as "1h 35m", and singular or plural
 * unlocks and alerts. Link tests go out and come back through the back dispatcher, and the last
 * test stops and restarts the stub to force a failed load and a retry.
 */
package com.valratec.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.valratec.app.network.InstantAlert
import com.valratec.app.network.WellbeingReportPayload
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ParentDashboardTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    /** Sam (1 pickup, score 100) and Alex (130 pickups, score 96) reported today. */
    private fun familyOfTwo() {
        val parent = backend.registerParent()
        for ((name, pickups) in listOf("Sam" to 1, "Alex" to 130)) {
            val child = backend.pairChild(parent, name)
            // Both children report the same screen time, so only the pickup counts differ between
            // the two cards.
            runBlocking { backend.apiAs(child).submitWellbeing(WellbeingReportPayload(screen_time_minutes = 95, pickups = pickups)) }
        }
        backend.signInHereAsParent(parent)
    }

    @Test fun theDashboardListsEachChildWithStatusAndTodaysScore() {
        familyOfTwo()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("SAM • TODAY SO FAR")
            compose.scrollHomeTo("Sam")
            // Several nodes can show "100", so only the last match is asserted to be displayed;
            // the same holds for "Online" below.
            compose.onAllNodesWithText("100").onLast().assertIsDisplayed()
            compose.scrollHomeTo("1h 35m  •  1 unlock")
            compose.scrollHomeTo("Alex")
            compose.onNodeWithText("96").assertIsDisplayed()
            compose.scrollHomeTo("1h 35m  •  130 unlocks")
            compose.onAllNodesWithText("Online").onLast().assertIsDisplayed()
            compose.scrollHomeTo("Check screen now")
            // Index 0 is the first matching button; the tap must reach the stub's
            // request_screenshot endpoint with status 200, which the log check below confirms.
            compose.onAllNodesWithText("Check screen now")[0].performScrollTo().performClick()
            compose.waitForText("phone for a screen check", substring = true)
            assertTrue(backend.stub.received.any { it.path.endsWith("/request_screenshot") && it.status == 200 })
            // No child sent an alert in this test, so the alerts area is expected in its quiet
            // state.
            compose.scrollHomeTo("All Quiet Today")
        }
    }

    @Test fun summaryLinksOpenTheChildsAnalyticsGoalsAndWeb() {
        familyOfTwo()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Each link opens its screen (shown by a text only that screen has) for Sam.
            for ((link, screen) in listOf(
                "Screen Time & Analytics" to "Month",
                "Focus Goals & Roost Time" to "Motion safety",
                "Web activity & blocked sites" to "Show every page visited",
            )) {
                // Waiting for the header on each round makes sure Back has returned to the
                // dashboard before the next link is looked for.
                compose.waitForText("SAM • TODAY SO FAR")
                compose.scrollHomeTo(link)
                // Only the first matching link is tapped, so each screen opens for the first
                // child.
                compose.onAllNodesWithText(link)[0].performClick()
                compose.waitForText(screen)
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            }
        }
    }

    @Test fun aRenamedFamilyIsShownAndKeptButABlankNameChangesNothing() {
        backend.signInHereAsParent(backend.registerParent())
        ActivityScenario.launch(MainActivity::class.java).use {
            // A new family shows a default name until the parent renames it.
            compose.waitForText("The Canopy")
            // The second entry is three spaces: whitespace-only input must count as blank, so
            // after both rounds the header still shows the first name.
            for (typed in listOf("The Burrow", "   ")) {
                compose.onNodeWithContentDescription("Rename family").performClick()
                compose.onNode(hasSetTextAction()).performTextReplacement(typed)
                compose.onNodeWithText("Save").performClick()
                compose.onNodeWithText("The Burrow").assertIsDisplayed()
            }
        }
        // A fresh launch shows that the rename was stored and not just held in the screen's state.
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitForText("The Burrow") }
    }

    // Native graphics, so texts take their real widths at the default 320 dp.
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun atNarrowWidthALongFamilyNameLeavesThePencilTappableAndTheAlertsAreCounted() {
        val parent = backend.registerParent()
        val sam = backend.pairChild(parent, "Sam")
        // One extension request; sending it a second time later must move the counter from
        // singular to plural.
        val asks = InstantAlert("LOW", "EXTENSION_REQUEST", "Asked for 30 more minutes.", "30 min")
        runBlocking { backend.apiAs(sam).sendInstantAlert(asks) }
        backend.signInHereAsParent(parent)
        backend.tokens.saveFamilyName("The Featherstonehaugh-Cholmondeley Family")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("1 alert today")
            compose.onNodeWithContentDescription("Rename family").performClick()
            // The edit field must open prefilled with the whole long name, and Cancel leaves it
            // unchanged.
            compose.onNode(hasSetTextAction()).assertTextContains("The Featherstonehaugh-Cholmondeley Family")
            compose.onNodeWithText("Cancel").performClick()
            runBlocking { backend.apiAs(sam).sendInstantAlert(asks) }
            // The second alert arrives after the dashboard has loaded, so the home screen is
            // refreshed before the new count is awaited.
            compose.refreshHome()
            compose.waitForText("2 alerts today")
        }
    }

    @Test fun withTheServerDownTheFamilyCantLoadUntilARetrySucceeds() {
        backend.signInHereAsParent(backend.registerParent())
        // With the stub stopped before launch, the first family load cannot succeed.
        backend.stub.stop()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Couldn't load your family")
            backend.stub.start()
            // The address is saved again after the restart so that the retry goes to the running
            // stub.
            backend.tokens.saveServerUrl(backend.stub.url)
            compose.onNodeWithText("Try again").performClick()
            // No child is paired, so a successful load shows the entry for adding a phone.
            compose.waitForText("Add a child's phone")
        }
    }
}
