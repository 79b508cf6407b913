/*
 * Covers pairing this phone as a child's device, starting from the first screen. pairHere walks
 * the role choice, the disclosure and the code form in order. The tests then check the stored
 * role, the token and the parent's device list through the backend's API. A failed pairing saves
 * no token and leaves the form on screen. A phone whose device the parent deleted goes back to
 * pairing and stays there while the accessibility service keeps sending heartbeats.
 */
package com.valratec.app

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.valratec.app.network.PairPayload
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChildPairingTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    /**
     * Each tap depends on the screen the previous one opened, so the order here cannot change.
     */
    private fun pairHere(code: String, name: String) {
        compose.onNodeWithText("This is my child's phone").performClick()
        compose.onNodeWithText("Before you pair this phone").assertIsDisplayed()
        compose.onNodeWithText("I understand, continue").performClick()
        compose.onNodeWithText("Pairing code").performTextInput(code)
        compose.onNodeWithText("This phone's name").performTextInput(name)
        compose.onNodeWithText("Pair").performClick()
    }

    @Test fun theParentsCodePairsThisPhoneAndOnboardingOpens() {
        val parent = backend.registerParent()
        val code = runBlocking { backend.apiAs(parent).generateCode().code }
        ActivityScenario.launch(MainActivity::class.java).use {
            // The surrounding spaces still pair the phone, so the code is accepted with padding.
            pairHere(" $code ", "Sam's phone")
            compose.waitUntil(timeoutMillis = 15_000) {
                compose.onAllNodesWithText("Set up protection").fetchSemanticsNodes().isNotEmpty()
            }
        }
        assertEquals("child", backend.tokens.getRole())
        // Exactly one device now exists, under the name typed on this phone.
        assertEquals(listOf("Sam's phone"), runBlocking { backend.apiAs(parent).getDevices() }.map { it.name })
        // The saved token is the new device's own: the stand-in takes it for a child phone.
        runBlocking { backend.apiAs(backend.tokens.getToken()).getDailyScore() }
    }

    @Test fun aUsedCodeShowsPairingFailedAndStaysOnTheScreen() {
        val parent = backend.registerParent()
        val code = runBlocking { backend.apiAs(parent).generateCode().code }
        // A client with no token uses the code first, so the phone's later attempt presents a code
        // already spent.
        runBlocking { backend.apiAs(null).pairDevice(PairPayload(code, "First phone")) }
        ActivityScenario.launch(MainActivity::class.java).use {
            pairHere(code, "Second phone")
            compose.waitUntil(timeoutMillis = 15_000) {
                compose.onAllNodesWithText("Pairing failed: ", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("Pair this phone").assertIsDisplayed()
            compose.onNodeWithText("Pair").assertIsDisplayed()
        }
        // Nothing was saved on failure, so the phone is still unpaired.
        assertNull(backend.tokens.getToken())
    }

    @Test fun aPhoneTheParentRemovedGoesBackToPairingAndStaysThereThroughTheHeartbeats() {
        val parent = backend.registerParent()
        backend.signInHereAsChild(backend.pairChild(parent, "Old phone"))
        // Removes the only device while this phone still holds its token.
        runBlocking { backend.apiAs(parent).run { deleteDevice(getDevices().single().id) } }
        val service = serviceConnects()
        // Counts every heartbeat request, whatever its status.
        val heartbeats = { backend.stub.received.count { it.path == "/api/heartbeat" } }
        // Advances the main looper n minutes, then waits for at least n new heartbeats, assuming
        // about one per minute.
        val minutesOfHeartbeats = { n: Int ->
            val from = heartbeats()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n.toLong()))
            waitUntil("$n more heartbeats") { heartbeats() >= from + n }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(15_000) { compose.onAllNodesWithText("This is my child's phone").fetchSemanticsNodes().isNotEmpty() }
            // Three heartbeats on the role screen, none of which takes the phone off it.
            minutesOfHeartbeats(3)
            compose.onNodeWithText("This is my child's phone").performClick()
            compose.onNodeWithText("I understand, continue").performClick()
            // Three more while the pairing form is open, and the form is still shown afterwards.
            minutesOfHeartbeats(3)
            compose.onNodeWithText("Pair this phone").assertIsDisplayed()
            val code = runBlocking { backend.apiAs(parent).generateCode().code }
            compose.onNodeWithText("Pairing code").performTextInput(code)
            compose.onNodeWithText("This phone's name").performTextInput("Sam's phone")
            compose.onNodeWithText("Pair").performClick()
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Set up protection").fetchSemanticsNodes().isNotEmpty() }
        }
        // Destroyed by hand, since setupService left it running outside the activity's scope.
        service.onDestroy()
        // Only the new device is listed, so the deleted one did not come back.
        assertEquals(listOf("Sam's phone"), runBlocking { backend.apiAs(parent).getDevices() }.map { it.name })
    }
}
