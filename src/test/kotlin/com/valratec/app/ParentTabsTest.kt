/*
 * Tests the parent's bottom navigation and child chips as Compose selectable nodes. One test walks
 * all five tabs and checks that Back from the last tab lands on Home. Another pairs two children,
 * gives the second a 95-minute limit through the API, and checks that choosing a chip loads that
 * child's data and that the choice survives a new activity. Two more cover a family with no
 * children and a failed first load that Retry recovers from.
 */
package com.valratec.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.valratec.app.network.UpdateGoalsPayload
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParentTabsTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    /** A bottom-bar item or a child chip: the selectable node with that label. */
    private fun choice(label: String) = compose.onNode(hasText(label) and isSelectable())

    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun theFiveTabsNavigateAndBackReturnsHome() {
        backend.signInHereAsParent(backend.registerParent())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            choice("Home").assertIsSelected()
            // Home and Limits come back at the end so that reselection is covered too. Limits is
            // left selected before Back is pressed.
            for (tab in listOf("Location", "Activity", "Limits", "Settings", "Home", "Limits")) {
                choice(tab).performClick()
                choice(tab).assertIsSelected()
            }
            // Back is sent through the activity's dispatcher, and from Limits it must land on
            // Home.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            choice("Home").assertIsSelected()
            choice("Limits").assertIsNotSelected()
        }
    }

    @Test fun theChildChipsPickTheChildAndTheChoiceOutlivesTheActivity() {
        val parent = backend.registerParent()
        backend.pairChild(parent, "Maya")
        backend.pairChild(parent, "Leo")
        val leo = runBlocking { backend.apiAs(parent).getParentDevices().first { it.name == "Leo" } }
        // The limit is set on the server before launch, so only Leo's view has a text field
        // holding 95.
        runBlocking { backend.apiAs(parent).updateDeviceGoals(leo.id, UpdateGoalsPayload(daily_screen_time_limit_minutes = 95)) }
        backend.signInHereAsParent(parent)

        ActivityScenario.launch(MainActivity::class.java).use {
            choice("Limits").performClick()
            waitFor("Daily Total Screen Time")
            // The first paired child, Maya, is preselected in a fresh install.
            choice("Maya").assertIsSelected()
            // Combining the matchers restricts the check to the limit's input field rather than
            // any "95" text.
            compose.onNode(hasSetTextAction() and hasText("95")).assertDoesNotExist()
            choice("Leo").performClick()
            waitFor("95")
            compose.onNode(hasSetTextAction() and hasText("95")).assertIsDisplayed()
        }
        // A second launch in the same test has to show Leo still selected, so the choice is stored
        // outside the activity.
        ActivityScenario.launch(MainActivity::class.java).use {
            choice("Limits").performClick()
            waitFor("95")
            choice("Leo").assertIsSelected()
            choice("Maya").assertIsNotSelected()
        }
    }

    @Test fun withoutChildrenTheTabOffersPairingOnHome() {
        backend.signInHereAsParent(backend.registerParent())
        ActivityScenario.launch(MainActivity::class.java).use {
            choice("Limits").performClick()
            waitFor("No child phones yet")
            // The empty state's pairing link sends the parent to the Home tab.
            compose.onNodeWithText("Pair a child's phone").performClick()
            choice("Home").assertIsSelected()
        }
    }

    @Test fun aFailedLoadShowsTheErrorAndRetryLoadsTheChildren() {
        val parent = backend.registerParent()
        backend.pairChild(parent, "Maya")
        backend.signInHereAsParent(parent)
        // The server is stopped before launch, so the very first load fails.
        backend.stub.stop()
        ActivityScenario.launch(MainActivity::class.java).use {
            choice("Limits").performClick()
            waitFor("Couldn't load your children's phones.")
            compose.onNodeWithText("No connection. Check your internet and try again.").assertIsDisplayed()
            backend.stub.start()
            // The stub's URL is saved again after the restart so the app's next request reaches
            // it.
            backend.tokens.saveServerUrl(backend.stub.url)
            // Retry loads again, and the Limits content and Maya's chip then appear.
            compose.onNodeWithText("Retry").performClick()
            waitFor("Daily Total Screen Time")
            compose.onNodeWithText("Maya").assertIsDisplayed()
        }
    }
}
