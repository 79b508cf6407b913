/*
 * Tests the parent's Settings tab. Setup registers a parent, pairs two phones, sends one heartbeat
 * for the first phone only, and signs in. inSettings launches the activity, switches to Settings,
 * waits until the tab is usable, and hands the scenario to the test body. The tests check each
 * phone's status row, renaming, deleting, the temporary unlock, safety exceptions, the rolling
 * parent code, and this phone's own settings. Server-side effects are checked through the
 * backend's API clients, and local ones through backend.tokens.
 */
package com.valratec.app

import android.app.Application
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.provider.Settings
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.network.HeartbeatPayload
import com.valratec.app.ui.parent.groupParentCode
import com.valratec.app.utils.ParentCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/** The parent's Settings tab and the parent code screen, against the stand-in with two phones. */
@RunWith(RobolectricTestRunner::class)
class ParentSettingsTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var parentToken: String
    private lateinit var adaToken: String

    @Before fun twoPairedPhones() {
        parentToken = backend.registerParent()
        adaToken = backend.pairChild(parentToken, "Ada's phone")
        backend.pairChild(parentToken, "Ben's phone")
        // Ada's phone has reported in, without its accessibility service; Ben's never has.
        runBlocking { backend.apiAs(adaToken).sendHeartbeat(HeartbeatPayload(accessibility = false)) }
        backend.signInHereAsParent(parentToken)
    }

    /** The app started as the parent, on the Settings tab once both phones are listed. */
    private fun inSettings(test: (ActivityScenario<MainActivity>) -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        // The scenario is closed when the body returns or throws, so every test ends with the
        // activity destroyed.
        compose.onNodeWithText("Settings").performClick()
        // The rows' own button; then the dashboard left behind is gone, so taps reach Settings.
        waitFor("Unlock now")
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Rename family").fetchSemanticsNodes().isEmpty() }
        test(it)
    }

    /**
     * Unlike the helper in the tabs test, this one matches substrings, so it also finds a prefix
     * of a longer message.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The server's device list, in its own order: the assertions below take Ada first and Ben
     * second.
     */
    private fun stubDevices() = runBlocking { backend.apiAs(parentToken).getDevices() }

    /**
     * Ada's heartbeat without accessibility shows as missing permissions with a fresh ping. Ben,
     * who never reported in, shows as offline.
     */
    @Test fun eachPhoneShowsItsStatus() = inSettings {
        compose.onNodeWithText("Ada's phone").assertExists()
        compose.onNodeWithText("Permissions needed (Ping: just now)").assertExists()
        compose.onNodeWithText("Offline").assertExists()
    }

    @Test fun renameShowsTheNewNameOrTheRefusal() = inSettings {
        compose.onAllNodesWithContentDescription("Rename")[0].performClick()
        // A name of only spaces is refused on screen with a message.
        compose.onNode(hasSetTextAction()).performTextReplacement("  ")
        compose.onNodeWithText("Save").performClick()
        waitFor("Enter a name for this device")

        compose.onNode(hasSetTextAction()).performTextReplacement("Ada Lovelace")
        compose.onNodeWithText("Save").performClick()
        // Waits until no node still contains the old name, since the rename refreshes every row
        // that shows it.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Ada's phone", substring = true)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Ada Lovelace").assertExists()
        assertEquals(listOf("Ada Lovelace", "Ben's phone"), stubDevices().map { it.name })
    }

    @Test fun deleteRemovesThePhoneAfterConfirming() = inSettings {
        // Index 1 is the second row, Ben's, following the server's order.
        compose.onAllNodesWithContentDescription("Delete")[1].performClick()
        compose.onNodeWithText("Remove").performClick()
        waitFor("'Ben's phone' was removed.")
        compose.onNodeWithText("Ben's phone").assertDoesNotExist()
        assertEquals(listOf("Ada's phone"), stubDevices().map { it.name })
    }

    @Test fun unlockNowGivesThatPhoneATemporaryUnlock() = inSettings {
        // The first "Unlock now" belongs to Ada's row.
        compose.onAllNodes(hasText("Unlock now"))[0].performClick()
        waitFor("Protection on Ada's phone is unlocked until")
        // Ada's phone gets the unlock with its next heartbeat.
        assertNotNull(runBlocking { backend.apiAs(adaToken).sendHeartbeat() }.guard_unlock_until)
    }

    @Test fun exceptionsCanBeAddedAndRemoved() = inSettings {
        compose.onNodeWithText("No safety exceptions yet", substring = true).assertExists()
        compose.onNodeWithText("Add exception").performScrollTo().performClick()
        // The first text field takes the domain and the second the note. The row then reads "All
        // Family Devices • Homework".
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("khanacademy.org")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Homework")
        compose.onNodeWithText("Add").performClick()
        waitFor("All Family Devices • Homework")
        compose.onNodeWithText("khanacademy.org").assertExists()

        // Only one exception exists, so a single "Remove" description is expected. Removing it
        // must bring the empty text back and empty the server's allowlist.
        compose.onNodeWithContentDescription("Remove").performScrollTo().performClick()
        waitFor("No safety exceptions yet. When you mark an alert as safe or add an approved app, it will appear here.")
        assertTrue(runBlocking { backend.apiAs(parentToken).getAllowlist() }.isEmpty())
    }

    @Test fun seeParentCodeShowsTheRollingCode() = inSettings {
        val ada = stubDevices().first()
        // The code is computed here from the same secret the server hands out, so the screen's
        // value can be checked without reading its internals.
        val secret = runBlocking { backend.apiAs(parentToken).getParentCode(ada.id) }.secret
        val opened = System.currentTimeMillis() / 1000
        // Ada's row is first, so this opens her code.
        compose.onAllNodes(hasText("See Parent Code"))[0].performClick()
        // The screen shows the code and countdown of its last tick, not of this instant: those of
        // some second since it opened.
        compose.waitUntil(15_000) {
            (opened..System.currentTimeMillis() / 1000).any { second ->
                compose.onAllNodes(hasText(groupParentCode(ParentCode.codeAt(secret, second * 1000)!!))).fetchSemanticsNodes().isNotEmpty() &&
                    compose.onAllNodes(hasText("${ParentCode.secondsLeft(second * 1000)}s")).fetchSemanticsNodes().isNotEmpty()
            }
        }
        compose.onNodeWithText("Ada's phone").assertExists()
        // The secret is kept encrypted or not at all, never in plain text.
        assertFalse(secret in context.getSharedPreferences("parent_code_secrets_fallback", Context.MODE_PRIVATE).all.values)
    }

    @Test fun withoutAFingerprintOrScreenLockTheAppLockCantBeTurnedOnUntilOneIsSetUp() {
        // The Robolectric shadow controls what BiometricManager reports, so it is set before the
        // activity starts.
        val biometrics = Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java))
        biometrics.setCanAuthenticate(false)
        inSettings { scenario ->
            compose.onNode(isToggleable()).performScrollTo().assertIsNotEnabled().performClick()
            // The disabled switch ignores the click above and shows the setup hint, and the stored
            // lock setting stays off.
            compose.onNodeWithText("Set up a fingerprint or screen lock on this phone first.").assertExists()
            assertFalse(backend.tokens.isBiometricLockEnabled())
            // A screen lock set up in the phone's settings, and back to the app.
            scenario.moveToState(Lifecycle.State.CREATED)
            biometrics.setCanAuthenticate(true)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.onNode(isToggleable()).performScrollTo().performClick()
            assertTrue(backend.tokens.isBiometricLockEnabled())
        }
    }

    /**
     * Checks the settings stored on this phone: family name, app lock, the notification settings
     * link, and the server address.
     */
    @Test fun thisPhonesSettingsAreKept() = inSettings {
        // A new family's name, as its dashboard reads it.
        compose.onNodeWithText("Family name: The Canopy").assertExists()
        compose.onNodeWithText("Rename").performScrollTo().performClick()
        // The padding shows the name is trimmed before it is shown and stored.
        compose.onNode(hasSetTextAction()).performTextReplacement(" The Owls ")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Family name: The Owls").assertExists()
        assertEquals("The Owls", backend.tokens.getFamilyName())

        assertFalse(backend.tokens.isBiometricLockEnabled())
        compose.onNode(isToggleable()).performScrollTo().performClick()
        assertTrue(backend.tokens.isBiometricLockEnabled())

        compose.onNodeWithText("Notification settings").performScrollTo().performClick()
        // nextStartedActivity takes the most recent Intent the app started, which must be the
        // system's notification settings screen.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(context as Application).nextStartedActivity.action)

        val sameServer = backend.stub.url.replace("127.0.0.1", "localhost")
        compose.onNodeWithText("Change server").performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(sameServer)
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Server: $sameServer").assertExists()
        assertEquals(sameServer, backend.tokens.getServerUrl())
    }
}
