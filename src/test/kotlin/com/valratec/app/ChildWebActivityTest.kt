package com.valratec.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ActivityScenario
import com.valratec.app.network.BlockedSite
import com.valratec.app.network.SiteLimit
import com.valratec.app.network.SiteRulesPayload
import com.valratec.app.network.WebActivityResponse
import com.valratec.app.network.WebVisitIn
import com.valratec.app.network.WebVisitsPayload
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneId

/** Issue 15 (child web activity) on the Activity tab's Web view, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChildWebActivityTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private lateinit var parent: String
    private lateinit var miaId: String

    /** Mia's phone uploads three sites' pages over two days; the parent opens her Web view. */
    private fun openMiasWeb(rules: SiteRulesPayload? = null): ActivityScenario<MainActivity> {
        parent = backend.registerParent()
        val mia = backend.pairChild(parent, "Mia")
        miaId = runBlocking { backend.apiAs(parent).getParentDevices().single().id }
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        fun visit(url: String, domain: String, at: Long, seconds: Int) = WebVisitIn(url, domain, "com.android.chrome", at, seconds)
        runBlocking {
            backend.apiAs(mia).uploadWebVisits(WebVisitsPayload(listOf(
                visit("https://www.youtube.com/watch?v=a", "youtube.com", today + 60_000, 300),
                visit("https://www.youtube.com/watch?v=a", "youtube.com", today + 120_000, 300),
                visit("https://www.youtube.com/watch?v=b", "youtube.com", today + 180_000, 120),
                visit("https://www.khanacademy.org/math", "khanacademy.org", today + 240_000, 600),
                visit("https://www.reddit.com/r/aww", "reddit.com", today - 43_200_000, 60),
            )))
            rules?.let { backend.apiAs(parent).updateSiteRules(miaId, it) }
        }
        backend.signInHereAsParent(parent)
        return ActivityScenario.launch(MainActivity::class.java).also {
            compose.onNodeWithText("Activity").performClick()
            // The switch shows once the tab has loaded the children.
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Web").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Web").performClick()
            waitFor(hasText("youtube.com"))
        }
    }

    /** Waits until the list holds [matcher], scrolled into view: the list composes only what shows. */
    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(timeoutMillis = 15_000) {
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(matcher) }.isSuccess
    }

    private fun rules(): WebActivityResponse = runBlocking { backend.apiAs(parent).getWebActivity(miaId, "today") }

    private fun waitForRules(check: (WebActivityResponse) -> Boolean) =
        compose.waitUntil(timeoutMillis = 15_000) { check(rules()) }

    /** Scrolls the list to [matcher] and taps it. */
    private fun tap(matcher: SemanticsMatcher) {
        waitFor(matcher)
        compose.onNode(matcher).performClick()
    }

    private fun options(domain: String) = hasContentDescription("Options for $domain")

    @Test fun todayAndSevenDaysListTheSitesAndViewHistoryListsASitesPages() {
        openMiasWeb().use {
            waitFor(hasText("3 visits", substring = true))
            waitFor(hasText("khanacademy.org"))
            assertEquals(0, compose.onAllNodes(hasText("reddit.com")).fetchSemanticsNodes().size)

            tap(hasText("7 days"))
            waitFor(hasText("reddit.com"))

            tap(hasText("Today"))
            waitFor(hasText("youtube.com"))
            tap(hasText("View history") and hasAnySibling(hasText("youtube.com")))
            waitFor(hasText("youtube.com/watch?v=a"))
            waitFor(hasText("youtube.com/watch?v=b"))
            assertEquals(0, compose.onAllNodes(hasText("khanacademy.org/math")).fetchSemanticsNodes().size)
        }
    }

    @Test fun blockingUnblockingAndADailyLimitChangeTheStandInsRules() {
        // Blocked earlier in another case: blocking khanacademy.org again must add nothing.
        openMiasWeb(SiteRulesPayload(blocked_sites = listOf(BlockedSite("KhanAcademy.org")))).use {
            tap(options("khanacademy.org"))
            compose.onNodeWithText("Block khanacademy.org").performClick()
            waitFor(hasText("khanacademy.org is already blocked"))
            assertEquals(listOf("KhanAcademy.org"), rules().blocked_sites.map { it.pattern })
            tap(hasText("Unblock"))
            waitForRules { it.blocked_sites.isEmpty() }
            // The screen has the new rules once it says so; acting before would save the old ones.
            waitFor(hasText("Unblocked KhanAcademy.org."))

            tap(options("youtube.com"))
            compose.onNodeWithText("Block youtube.com").performClick()
            waitForRules { r -> r.blocked_sites.map { it.pattern } == listOf("youtube.com") }
            waitFor(hasText("Blocked") and hasParent(hasAnySibling(hasText("youtube.com"))))
            tap(hasText("Unblock"))
            waitForRules { it.blocked_sites.isEmpty() }
            waitFor(hasText("Unblocked youtube.com."))

            tap(options("khanacademy.org"))
            compose.onNodeWithText("30 min").performClick()
            waitForRules { it.site_limits == listOf(SiteLimit("khanacademy.org", 30, "block")) }
            waitFor(hasText("khanacademy.org · 30 min a day"))
            waitFor(hasText("Blocks when time's up"))
            tap(hasText("Reminder") and hasClickAction())
            waitForRules { it.site_limits == listOf(SiteLimit("khanacademy.org", 30, "goal")) }
            waitFor(hasText("Reminder only"))
            tap(hasText("Remove"))
            waitForRules { it.site_limits.isEmpty() }
        }
    }
}
