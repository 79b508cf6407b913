package com.valratec.app

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.valratec.app.network.AppVersionResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun aNewerVersionIsOfferedAndUpdateOpensItsDownload() {
        backend.stub.versionCode = 96
        backend.stub.versionName = "1.13.0"
        backend.stub.changelog = "Calmer alerts"
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("Oak Fledge 1.13.0 is available")
            compose.onNodeWithText("Calmer alerts", substring = true).assertExists()
            compose.onNodeWithText("Update").performClick()
            compose.onNodeWithText("Oak Fledge 1.13.0 is available").assertDoesNotExist()
            scenario.onActivity {
                val started = shadowOf(it).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, started.action)
                assertEquals("${backend.stub.url}downloads/OakFledge.apk", started.dataString)
            }
        }
    }

    @Test fun returningToTheForegroundAsksAgain() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(15_000) { backend.stub.lastTo("/api/version") != null }
            backend.stub.versionCode = 96
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            waitFor("Oak Fledge 1.12.1 is available")
        }
    }

    @Test fun theSameVersionOrABlankAddressOffersNothing() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val updateInfo = mutableStateOf<AppVersionResponse?>(null)
                runBlocking { activity.checkUpdate(activity, updateInfo) }
                assertNull(updateInfo.value)
                backend.stub.versionCode = 96
                backend.stub.apkUrl = " "
                runBlocking { activity.checkUpdate(activity, updateInfo) }
                assertNull(updateInfo.value)
            }
        }
    }
}
