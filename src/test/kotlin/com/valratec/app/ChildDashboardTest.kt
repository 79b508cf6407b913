/*
 * Drives the child's dashboard under Robolectric and Compose against a test backend, checking what
 * the screen shows from server data and what its two request dialogs send. Each test pairs this
 * phone to one lazily registered parent, launches MainActivity, taps through the UI, and then
 * reads the parent's alerts over the API to confirm what reached the server. The helpers fix an
 * order that the tests rely on. Taps wait for the first refresh to fill the screen, and toast
 * checks let the main looper run while they poll.
 */
package com.valratec.app

import android.app.AppOpsManager
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.network.WellbeingReportPayload
import com.valratec.app.ui.parent.requestedMinutes
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChildDashboardTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    /**
     * Registered on first use and then shared by every helper in the test, so childHere and
     * parentAlerts always refer to the same account.
     */
    private val parent by lazy { backend.registerParent() }

    /** This phone paired to [parent] and onboarded; returns its token. */
    private fun childHere(): String = backend.pairChild(parent, "Sam").also { backend.signInHereAsChild(it) }

    /**
     * Polls for at least one node whose text equals this string exactly, not a substring, and
     * fails the test after 15 seconds. It checks that the text is present, not that only one node
     * has it.
     */
    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    // The toast is posted to the main looper, which only runs while the test waits for idle.
    private fun waitForToast(text: String) = compose.waitUntil(timeoutMillis = 15_000) {
        compose.waitForIdle()
        // Only the most recent toast is compared. A toast with the same text from an earlier send
        // would satisfy a later wait unless ShadowToast is reset in between.
        ShadowToast.getTextOfLatestToast() == text
    }

    // The first refresh fills the screen in and moves the buttons down: tap once it has.
    private fun open(button: String) {
        // Matched as a substring because the summary line begins with the minutes and ends with
        // the pickups. performScrollTo is needed because the filled-in screen can leave the button
        // off-screen.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("min on screen today", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(button).performScrollTo().performClick()
    }

    /**
     * sortedBy is stable, so alerts created in the same millisecond keep the order in which the
     * API returned them.
     */
    private fun parentAlerts() = runBlocking { backend.apiAs(parent).getAlerts() }.sortedBy { it.created_at }

    @Test fun theDashboardShowsTheScoreAndCoachingTheServerHolds() {
        val child = childHere()
        // Today's date, so the first refresh after launch treats this as the day's report: 95
        // minutes and 1 pickup.
        val report = WellbeingReportPayload(date = LocalDate.now().toString(), screen_time_minutes = 95, pickups = 1)
        runBlocking { backend.apiAs(child).submitWellbeing(report) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForText("Today: 95 min on screen. Score 100.")
            // Exact match, so this needs the score as its own node, separate from the sentence
            // above that also contains it.
            waitForText("100")
            compose.onNodeWithText("1-day streak").assertExists()
            compose.onNodeWithText("Trust tier: Nestling").assertExists()
            waitForText("95 min on screen today · 1 pickup")
            // A second report for the same date with 3 pickups. The screen shows it only after the
            // activity drops to CREATED and comes back to RESUMED, and the pickup count switches
            // to the plural form.
            runBlocking { backend.apiAs(child).submitWellbeing(report.copy(pickups = 3)) }
            scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
            waitForText("95 min on screen today · 3 pickups")
            // The checklist names what this phone's protection still misses.
            compose.onNodeWithText("Protection needs attention").assertExists()
            compose.onNodeWithText("Accessibility service").assertExists()
            open("Location settings")
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            // This action string is Settings.ACTION_LOCATION_SOURCE_SETTINGS, read from the intent
            // that the button started.
            assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(app).nextStartedActivity.action)
        }
    }

    @Test fun aPhoneMissingOnlyTheBatteryExemptionIsProtectedAndSaysWhatIsMissing() {
        childHere()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Each step below satisfies one checklist item: the accessibility service, usage access,
        // and private DNS. The phone is left without any battery exemption.
        serviceConnects()
        // The shadow sets the usage-stats app op for this app's own uid and package to allowed.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Private DNS mode "hostname" together with a specifier makes the Family web filter item
        // count as done, so the assertion below expects it to be absent.
        Settings.Global.putString(app.contentResolver, "private_dns_mode", "hostname")
        Settings.Global.putString(app.contentResolver, "private_dns_specifier", "family.dns.example")
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Protection is on")
            // The header says protection is on, yet the missing item is still listed.
            compose.onNodeWithText("Unrestricted battery").assertExists()
            compose.onNodeWithText("Family web filter").assertDoesNotExist()
        }
    }

    @Test fun askingForThirtyMoreMinutesLeavesAnExtensionRequestForTheParent() {
        childHere()
        ActivityScenario.launch(MainActivity::class.java).use {
            open("Ask for more time")
            // The preset chip sets the minutes. The note is typed into the optional field below
            // it.
            compose.onNodeWithText("+30 min").performClick()
            compose.onNodeWithText("Why? (optional)").performTextInput("Finishing my project")
            compose.onNodeWithText("Send request").performClick()
            waitForToast("Request sent to your parents in The Canopy!")
        }
        // single() fails if the request created no alert or created more than one.
        val alert = parentAlerts().single()
        assertEquals("EXTENSION_REQUEST", alert.tag)
        // The reason combines the minutes, the category, and the child's note in quotes.
        assertEquals("Child requested 30 minutes for Screen time ('Finishing my project') extension on daily goals.", alert.reason)
        // The parent's approve buttons read the minutes asked for from the request.
        assertEquals(30, requestedMinutes(alert))
    }

    @Test fun aQuietPerchOfFortyFiveMinutesIsSentAsAPrivacyRequest() {
        childHere()
        ActivityScenario.launch(MainActivity::class.java).use {
            open("Ask for a Quiet Perch")
            // 45 lies inside the 5 to 720 range the label states, so it is sent unchanged.
            compose.onNodeWithText("Or minutes (5 to 720)").performTextInput("45")
            compose.onNodeWithText("Reason (optional)").performTextInput("Reading")
            compose.onNodeWithText("Send request").performClick()
            waitForToast("Quiet Perch request sent to your parents in The Canopy!")
        }
        val alert = parentAlerts().single()
        assertEquals("PRIVACY_REQUEST", alert.tag)
        assertEquals("Child requested a 45-minute privacy window: 'Reading'", alert.reason)
        // raw_content carries only the minutes, in the form "45 min".
        assertEquals("45 min", alert.raw_content)
    }

    @Test fun privacyMinutesAreClampedToFiveAndAPresetReplacesTypedMinutes() {
        childHere()
        ActivityScenario.launch(MainActivity::class.java).use {
            open("Ask for a Quiet Perch")
            // Requiring the set-text action singles out the editable field, since the label text
            // alone could match other nodes.
            val minutes = compose.onNode(hasSetTextAction() and hasText("Or minutes (5 to 720)"))
            minutes.performTextInput("3")
            // More than 720 is refused as typed: the field keeps "3".
            minutes.performTextReplacement("800")
            // hasText reads the field's editable text, which still holds "3" after the replacement
            // with 800 was refused.
            compose.onNode(hasText("3") and hasSetTextAction()).assertExists()
            // The 3 typed here is sent as 5, as the set asserted at the end shows.
            compose.onNodeWithText("Send request").performClick()
            waitForToast("Quiet Perch request sent to your parents in The Canopy!")
            // Cleared because the second send shows the same toast text, which would otherwise
            // match the old one at once.
            ShadowToast.reset()

            open("Ask for a Quiet Perch")
            compose.onNodeWithText("Or minutes (5 to 720)").performTextInput("50")
            // The 50 already typed is discarded, and the request goes out as 60 minutes.
            compose.onNodeWithText("1 h").performClick()
            compose.onNodeWithText("Send request").performClick()
            waitForToast("Quiet Perch request sent to your parents in The Canopy!")
        }
        // Both can land within the same millisecond: their order isn't the point.
        assertEquals(
            setOf(
                "Child requested a 5-minute privacy window: 'Personal privacy sanctuary'",
                "Child requested a 60-minute privacy window: 'Personal privacy sanctuary'",
            ),
            parentAlerts().map { it.reason }.toSet(),
        )
    }

    @Test fun aRequestTheServerNeverGetsSaysSo() {
        childHere()
        ActivityScenario.launch(MainActivity::class.java).use {
            open("Ask for more time")
            // Stopped after the dialog is open, so the dashboard has already loaded and only the
            // send fails.
            backend.stub.stop()
            compose.onNodeWithText("Send request").performClick()
            waitForToast("Couldn't send. Check your connection and try again.")
        }
    }
}
