package com.valratec.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.valratec.stub.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private fun waitFor(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun withoutSessionTheAppOpensOnRoleSelection() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("I'm a parent").assertIsDisplayed()
            compose.onNodeWithText("This is my child's phone").assertIsDisplayed()
        }
    }

    @Test fun aSavedSessionOpensItsSide() {
        val parent = backend.registerParent()
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("Home") }

        backend.signInHereAsChild(backend.pairChild(parent, "Sam"))
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("Ask for more time") }
    }

    @Test fun aNewServerAddressTakesTheNextCallAndABlankOneChangesNothing() {
        val other = BackendStub().start()
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.onNodeWithText("Change server").performClick()
                compose.onNode(hasSetTextAction()).performTextReplacement(other.url)
                compose.onNodeWithText("Save").performClick()
                compose.onNodeWithText("Server: ${other.url}").assertIsDisplayed()

                compose.onNodeWithText("Change server").performClick()
                compose.onNode(hasSetTextAction()).performTextReplacement("  ")
                compose.onNodeWithText("Save").performClick()
                compose.onNodeWithText("Server: ${other.url}").assertIsDisplayed()

                compose.onNodeWithText("I'm a parent").performClick()
                compose.onNodeWithText("Email").performTextReplacement("parent@example.org")
                compose.onNodeWithText("Password").performTextReplacement("secret-pass")
                compose.onNodeWithText("Sign in").performClick()
                compose.waitUntil(15_000) { other.lastTo("/api/auth/login") != null }
                assertNull(backend.stub.lastTo("/api/auth/login"))
            }
            assertEquals(other.url, backend.tokens.getServerUrl())
        } finally {
            other.stop()
        }
    }
}
