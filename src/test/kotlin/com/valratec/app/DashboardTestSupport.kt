package com.valratec.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode

/** Waits until [text] is on screen somewhere (composed), at most five seconds. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

/** Scrolls the dashboard's list to a node with [text], waiting up to five seconds for it to come. */
fun ComposeTestRule.scrollHomeTo(text: String, substring: Boolean = false) = waitUntil(timeoutMillis = 15_000) {
    runCatching { onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText(text, substring = substring)) }.isSuccess
}

/** Every text on screen that matches [regex]. */
fun ComposeTestRule.textsMatching(regex: Regex): List<String> =
    onAllNodes(SemanticsMatcher("has text") { it.config.contains(SemanticsProperties.Text) }).fetchSemanticsNodes()
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        .filter { regex.matches(it) }

/** Taps the dashboard's refresh button, at the top of the list, closing a notice over it. */
fun ComposeTestRule.refreshHome() {
    onAllNodes(hasClickAction() and hasAnySibling(hasText("Oak Fledge · now"))).fetchSemanticsNodes().forEach { _ ->
        onNode(hasClickAction() and hasAnySibling(hasText("Oak Fledge · now"))).performClick()
    }
    waitUntil(15_000) { onAllNodes(hasText("Oak Fledge · now")).fetchSemanticsNodes().isEmpty() }
    onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(0)
    onNodeWithContentDescription("Refresh").performClick()
}
