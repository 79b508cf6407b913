/*
 * Runs the parent's sign-in paths end to end under Robolectric. Each test seeds the TestBackend
 * rule's stub server and token store, launches MainActivity, acts through the Compose tree, then
 * checks both the screen and what was saved locally or sent to the stub. The compose rule is built
 * with onMainThread = true, and every wait is a poll with a 15-second limit. The tests cover
 * registration, a failed then a good sign-in, sign-out from the lock screen, a session the server
 * rejects and the biometric lock.
 */
package com.valratec.app

import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.ui.parent.ParentCodeStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class ParentAccountTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule(onMainThread = true)

    /**
     * Polls until at least one node carries this text and gives up after 15 000 ms; it only waits,
     * and asserts nothing about how many nodes match.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The parent is on the dashboard: its bottom bar is up and the session is saved. */
    private fun assertOnDashboard() {
        // The visible bar shows that navigation happened, and the token and role show that the
        // session was stored as a parent's rather than a child's.
        waitFor("Home")
        assertNotNull(backend.tokens.getToken())
        assertEquals("parent", backend.tokens.getRole())
    }

    /**
     * Replaces rather than appends, so when it is called twice only the second values stay in the
     * fields.
     */
    private fun fillIn(email: String, password: String) {
        compose.onNodeWithText("Email").performTextReplacement(email)
        compose.onNodeWithText("Password").performTextReplacement(password)
    }

    @Test fun registerLandsOnTheWizardThenTheDashboard() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("New here? Create a parent account").performClick()
            // An empty email with a password must be refused with the prompt awaited below before
            // any account is made, and the welcome step must be passed with Continue before the
            // dashboard shows.
            fillIn("", "secret-pass")
            compose.onNodeWithText("Create account").performClick()
            waitFor("Enter your email and a password")
            fillIn("new@example.org", "secret-pass")
            compose.onNodeWithText("Create account").performClick()
            waitFor("Welcome to Oak Fledge")
            compose.onNodeWithText("Continue").performClick()
            assertOnDashboard()
            // After registration the typed email is kept as the parent's saved email.
            assertEquals("new@example.org", backend.tokens.getParentEmail())
        }
    }

    @Test fun wrongPasswordKeepsTheFieldsThenTheParentLogsIn() {
        backend.registerParent("parent@example.org", "secret-pass")
        // Another parent used this phone before: their names go.
        backend.tokens.saveParentEmail("earlier@example.org")
        backend.tokens.saveFamilyName("The Earlier Family")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("I'm a parent").performClick()
            fillIn("parent@example.org", "wrong-pass")
            compose.onNodeWithText("Sign in").performClick()
            waitFor("Wrong email or password")
            // After the failed attempt the email field still holds the typed address, so only the
            // password is replaced.
            compose.onNodeWithText("parent@example.org").assertExists()
            compose.onNodeWithText("Password").performTextReplacement("secret-pass")
            compose.onNodeWithText("Sign in").performClick()
            assertOnDashboard()
            assertEquals("", backend.tokens.getFamilyName())
        }
    }

    @Test fun signOutFromTheLockScreenLeavesNothingToGoBackTo() {
        val token = backend.registerParent()
        backend.signInHereAsParent(token)
        // With the biometric lock on, launching opens the lock screen, and Sign out is tapped
        // there without unlocking first.
        backend.tokens.setBiometricLockEnabled(true)
        backend.tokens.saveFamilyName("The Owls")
        // Stores a code for a device id so the test can check that sign-out clears it along with
        // the token and family name.
        ParentCodeStore.put(ApplicationProvider.getApplicationContext(), "phone-1", "JBSWY3DPEHPK3PXP")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Sign out").performClick()
            waitFor("I'm a parent")
            assertNull(backend.tokens.getToken())
            // The parent's data goes with the session.
            assertEquals("", backend.tokens.getFamilyName())
            assertNull(ParentCodeStore.get(ApplicationProvider.getApplicationContext(), "phone-1"))
            // Sign-out must send a DELETE for the push token carrying the session's token; lastTo
            // gives null when no such call was made, which fails this equality.
            assertEquals(token, backend.stub.lastTo("/api/auth/fcm_token", "DELETE")?.token)
            scenario.onActivity {
                // After sign-out Back has nothing to return to, so it finishes the activity
                // instead of reopening the dashboard.
                it.onBackPressedDispatcher.onBackPressed()
                assertTrue(it.isFinishing)
            }
        }
    }

    @Test fun aSessionTheServerNoLongerKnowsSendsTheParentToSignIn() {
        // The stub never issued this token, so the server rejects it; the app must drop the token
        // and return to sign-in with the expiry message.
        backend.signInHereAsParent("forgotten-token")
        ActivityScenario.launch(MainActivity::class.java).use {
            // The dashboard's first call meets the 401.
            waitFor("Your sign-in expired. Please sign in again.")
            compose.onNodeWithText("Sign in").assertExists()
            assertNull(backend.tokens.getToken())
        }
    }

    @Test fun theLockShowsThePromptErrorAndASuccessfulPromptOpensTheDashboard() {
        backend.signInHereAsParent(backend.registerParent())
        backend.tokens.setBiometricLockEnabled(true)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The prompt appears some time after launch, so the test waits until the shadow holds
            // a current prompt before answering it.
            compose.waitUntil(15_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
            // A user-cancel error must be shown with the message given here and leave an Unlock
            // button that raises the prompt again.
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled by you")
            waitFor("Cancelled by you")
            compose.onNodeWithText("Unlock").performClick()
            compose.waitUntil(15_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            assertOnDashboard()
        }
    }
}
