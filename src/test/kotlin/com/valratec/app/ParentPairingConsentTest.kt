/*
 * Walks the pairing consent flow from the home screen to a paired phone. The parent opens and
 * acknowledges the agreement, types a signer name, picks a relationship and ticks two consents;
 * the sign button stays disabled until the second one. The stub is stopped to check that the
 * failure message appears inside the dialog, then started again, and its URL is saved back so the
 * app reaches it. The test checks the fields in the request body, pairs a new phone with the
 * six-digit code shown, and after a refresh expects that phone on the dashboard.
 */
package com.valratec.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonParser
import com.valratec.app.network.PairPayload
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParentPairingConsentTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    @Test fun theParentSignsTheConsentGetsACodeAndThePhonePairedWithItJoinsTheFamily() {
        backend.signInHereAsParent(backend.registerParent())
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.scrollHomeTo("Get a pairing code")
            compose.onNodeWithText("Get a pairing code").performClick()

            compose.onNodeWithText("Read the full agreement (EULA)").performScrollTo().performClick()
            compose.waitForText("End User License Agreement (EULA)")
            compose.onNodeWithText("I have read and understood").performClick()

            // The node is found lazily, so this one handle is reused across the steps below.
            val sign = compose.onNodeWithText("Sign & get code")
            compose.onNode(hasSetTextAction()).performScrollTo().performTextReplacement("Dana Reyes")
            compose.onNodeWithText("Legal guardian").performScrollTo().performClick()
            compose.onNodeWithText("I allow Oak Fledge", substring = true).performScrollTo().performClick()
            // After only the first consent is ticked, signing is still blocked.
            sign.performScrollTo().assertIsNotEnabled()
            compose.onNodeWithText("I consent to AI safety screening", substring = true).performScrollTo().performClick()
            // With the server unreachable, the parent is told why no code came, in the dialog.
            backend.stub.stop()
            sign.performScrollTo().assertIsEnabled().performClick()
            compose.waitForText("Couldn't get a pairing code. No connection", substring = true)
            // The "and" matcher requires the error text to sit inside a dialog, not only somewhere
            // on the screen.
            compose.onNode(hasText("Couldn't get a pairing code", substring = true) and hasAnyAncestor(isDialog())).performScrollTo().assertIsDisplayed()
            backend.stub.start()
            backend.tokens.saveServerUrl(backend.stub.url)
            // Resubmitting from the same dialog after the failure should now succeed.
            sign.performScrollTo().performClick()

            compose.waitForText("Pairing code")
            // single() requires exactly one six-digit text on screen, which is taken as the code.
            val code = compose.textsMatching(Regex("""\d{6}""")).single()
            // The last request recorded to that path is parsed as JSON. The !! fails the test if
            // the app never sent one.
            val sent = JsonParser.parseString(backend.stub.lastTo("/api/auth/generate_code")!!.body).asJsonObject
            assertEquals("Dana Reyes", sent["signer_name"].asString)
            assertEquals("Legal guardian", sent["relationship"].asString)
            // Both consent flags must be sent as true.
            assertEquals(true, sent["accessibility_authorized"].asBoolean && sent["gemini_ai_opt_in"].asBoolean)

            // apiAs(null) gives an unauthenticated client, the way a new phone pairs by code and
            // name.
            runBlocking { backend.apiAs(null).pairDevice(PairPayload(code, "Robin")) }
            compose.refreshHome()
            // The dashboard shows each child's name in capitals followed by "TODAY".
            compose.waitForText("ROBIN • TODAY")
            compose.scrollHomeTo("Robin")
        }
    }
}
