package com.valratec.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    @Test fun withoutSessionTheAppOpensOnRoleSelection() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("I'm a parent").assertIsDisplayed()
            compose.onNodeWithText("This is my child's phone").assertIsDisplayed()
        }
    }
}
