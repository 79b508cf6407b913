/*
 * Walks the child's onboarding checklist. Each "Set up" button opens a disclosure, and agreeing
 * either launches the matching Android screen or, for accessibility, starts nothing. The tests
 * read started intents from the application's shadow and set device-admin state on the
 * DevicePolicyManager shadow, then cycle the activity's lifecycle so the checklist is read again.
 * Finishing setup stores the completed flag, which makes the next launch open the dashboard.
 */
package com.valratec.app

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.receivers.TamperReceiver
import com.valratec.app.ui.components.AccessibilityDisclosureText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChildOnboardingTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun setUp(step: String) =
        compose.onNode(hasText("Set up") and hasParent(hasText(step))).performScrollTo().performClick()

    @Test fun eachDisclosureShowsAndAgreeingToDeviceAdminAsksAndroidForTamperReceiver() {
        backend.signInHereAsChild(backend.pairChild(backend.registerParent(), "Sam"), onboarded = false)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            setUp("Accessibility service")
            compose.onNodeWithText(AccessibilityDisclosureText.TITLE).assertIsDisplayed()
            compose.onNodeWithText(AccessibilityDisclosureText.BUTTON_THANKS).performClick()
            // nextStartedActivity removes each intent as it is read, so null here means the thanks
            // button started nothing.
            assertNull(shadowOf(app).nextStartedActivity)

            setUp("Notification access")
            compose.onNodeWithText("Oak Fledge asks for notification access").assertIsDisplayed()
            compose.onNodeWithText("I Understand & Agree").performClick()
            assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).nextStartedActivity.action)

            setUp("Location")
            compose.onNodeWithText("Share this phone's location with your parent").assertIsDisplayed()
            // Declining leaves no intent behind, which keeps the device admin intent read later
            // the next one in line.
            compose.onNodeWithText("Not now").performClick()

            setUp("Motion safety")
            compose.onNodeWithText("Oak Fledge asks for physical activity").assertIsDisplayed()
            // This screen's button is "Not Now", with a capital N, and is matched exactly.
            compose.onNodeWithText("Not Now").performClick()

            setUp("Device admin")
            compose.onNodeWithText("Oak Fledge asks for device admin").assertIsDisplayed()
            compose.onNodeWithText("I Understand & Agree").performClick()
            val request = shadowOf(app).nextStartedActivity
            val tamper = ComponentName(app, TamperReceiver::class.java)
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.action)
            // Android is asked to activate TamperReceiver itself, named by a ComponentName built
            // from this app's context.
            assertEquals(tamper, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName::class.java))

            // Back from Android's screen with the admin granted, the step reads as done.
            val dpm = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            shadowOf(dpm).setActiveAdmin(tamper)
            // STARTED and back to RESUMED replays the return from Android's screen, so the step's
            // state is read again.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            // Both texts on one node: the step's row reports itself as done.
            compose.onNode(hasText("Device admin") and hasText("Done")).assertExists()
        }
    }

    @Test fun finishingOpensTheDashboardAndTheAppStartsThereNextTime() {
        backend.signInHereAsChild(backend.pairChild(backend.registerParent(), "Sam"), onboarded = false)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Tapped with no step set up, so finishing does not require the steps to be completed
            // first.
            compose.onNodeWithText("Finish setup").performScrollTo().performClick()
            assertOnDashboard()
        }
        // The flag is saved in the stored tokens and outlives the first activity.
        assertTrue(backend.tokens.isOnboardingCompleted())
        // A fresh launch reads that flag and opens the dashboard directly.
        ActivityScenario.launch(MainActivity::class.java).use { assertOnDashboard() }
    }

    /** The dashboard's button is below the fold once its first refresh has filled the screen in. */
    private fun assertOnDashboard() {
        // Waits for the first refresh before scrolling, because the button moves once the screen
        // fills in.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("min on screen today", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Ask for more time").performScrollTo().assertIsDisplayed()
    }
}
