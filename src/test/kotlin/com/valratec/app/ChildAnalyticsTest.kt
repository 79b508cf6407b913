package com.valratec.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.valratec.app.network.AppUsageRecord
import com.valratec.app.network.HourlyAppRecord
import com.valratec.app.network.HourlyUsagePoint
import com.valratec.app.network.UpdateGoalsPayload
import com.valratec.app.network.WebVisitIn
import com.valratec.app.network.WebVisitsPayload
import com.valratec.app.network.WellbeingReportPayload
import com.valratec.app.ui.theme.EnkrovaColors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.time.LocalDate

/** Issue 13 (child analytics) and the Activity tab of issue 12, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChildAnalyticsTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val today = LocalDate.now()
    private val youtube = "com.google.android.youtube"
    private val roblox = "com.roblox.client"
    private val chrome = "com.android.chrome"

    private fun app(pkg: String, name: String, minutes: Int, category: String) = AppUsageRecord(pkg, name, minutes, category)
    private fun hourly(pkg: String, name: String, minutes: Int, category: String) = HourlyAppRecord(pkg, name, minutes, category)

    /** Mia's phone reports two days (three apps today) under a 2-hour daily goal; returns her id. */
    private fun miaWithTwoDays(parent: String): String {
        val mia = backend.pairChild(parent, "Mia")
        val id = runBlocking { backend.apiAs(parent).getParentDevices().single { it.name == "Mia" }.id }
        runBlocking {
            backend.apiAs(parent).updateDeviceGoals(id, UpdateGoalsPayload(daily_screen_time_limit_minutes = 120))
            backend.apiAs(mia).submitWellbeing(WellbeingReportPayload(
                date = today.toString(), screen_time_minutes = 95, pickups = 40,
                app_breakdown = listOf(app(youtube, "YouTube", 45, "Entertainment"), app(roblox, "Roblox", 35, "Gaming"), app(chrome, "Chrome", 15, "Web Browser")),
                hourly_usage = listOf(
                    HourlyUsagePoint(1, 40, listOf(hourly(youtube, "YouTube", 25, "Entertainment"), hourly(chrome, "Chrome", 10, "Web Browser"), hourly("com.fledge.child", "Oak Fledge", 5, ""))),
                    HourlyUsagePoint(2, 55, listOf(hourly(youtube, "YouTube", 20, "Entertainment"), hourly(roblox, "Roblox", 35, "Gaming"))),
                ),
            ))
            backend.apiAs(mia).submitWellbeing(WellbeingReportPayload(
                date = today.minusDays(1).toString(), screen_time_minutes = 150, pickups = 60,
                app_breakdown = listOf(app(youtube, "YouTube", 100, "Entertainment"), app(roblox, "Roblox", 50, "Gaming")),
            ))
        }
        return id
    }

    private fun openActivityTab() {
        compose.onNodeWithText("Activity").performClick()
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(timeoutMillis = 15_000) {
            compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
        }

    private fun SemanticsNodeInteraction.texts(): List<String> =
        generateSequence(listOf(fetchSemanticsNode())) { level -> level.flatMap { it.children }.ifEmpty { null } }
            .flatten().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()

    /** The colours drawn inside [node] on the activity's window. */
    private fun ActivityScenario<MainActivity>.colours(node: SemanticsNodeInteraction): Set<Int> {
        val r = node.fetchSemanticsNode().boundsInWindow
        val pixels = mutableSetOf<Int>()
        onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            for (x in r.left.toInt().coerceAtLeast(0) until r.right.toInt().coerceAtMost(bitmap.width))
                for (y in r.top.toInt().coerceAtLeast(0) until r.bottom.toInt().coerceAtMost(bitmap.height))
                    pixels += bitmap.getPixel(x, y)
        }
        return pixels
    }

    @Test fun dayShowsScoreMinutesLimitAndTheTappedHoursAppsInTheirBarColours() {
        val parent = backend.registerParent()
        miaWithTwoDays(parent)
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openActivityTab()
            waitFor("SCREEN TIME TODAY")
            compose.onNodeWithText("1h 35m").assertExists()
            compose.onNodeWithText("25m left").assertExists()
            compose.onNodeWithText("TODAY SO FAR").assertExists()

            // 1 a.m.: YouTube, Chrome and this app itself. Chrome, the day's third app, is the palette's third colour.
            compose.onNode(hasScrollToIndexAction()).performScrollTo()
            compose.onNode(hasText("1a") and hasClickAction()).performClick()
            val bar = scenario.colours(compose.onNode(hasText("1a") and hasClickAction()))
            compose.onNodeWithText("10m").performScrollTo()
            val hourCard = compose.onNodeWithText("01:00 – 02:00").onParent()
            assertEquals(
                listOf("01:00 – 02:00", "YouTube", "• Streaming & Video", "25m", "Chrome", "• Web Browser", "10m", "Oak Fledge", "• System & Tools", "5m", "40m total"),
                hourCard.texts(),
            )
            val legend = scenario.colours(hourCard)
            val chromeColour = EnkrovaColors.caution.toArgb()
            val robloxColour = EnkrovaColors.sage.toArgb()
            assertTrue(chromeColour in legend && chromeColour in bar)
            assertTrue(robloxColour !in legend && robloxColour !in bar)

            // Yesterday from the scrubber: 150 minutes, 30 past the goal.
            compose.onNode(hasText(today.minusDays(1).dayOfMonth.toString()) and hasClickAction()).performScrollTo().performClick()
            waitFor("SCREEN TIME YESTERDAY")
            compose.onNodeWithText("2h 30m").assertExists()
            compose.onNodeWithText("30m over").assertExists()
        }
    }

    @Test fun weekAveragesBothDaysAndListsTheirTopApps() {
        val parent = backend.registerParent()
        miaWithTwoDays(parent)
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            openActivityTab()
            waitFor("SCREEN TIME TODAY")
            compose.onNodeWithText("Week").performClick()
            waitFor("7-DAY AVERAGE SCREEN TIME")
            // (95 + 150) / 2 days
            compose.onNodeWithText("2h 2m / day").assertExists()
            compose.onNodeWithText("Total 4h 5m across 2 days • Avg 50 pickups/day").assertExists()
            compose.onNodeWithText("2h 25m").performScrollTo()
            compose.onNodeWithText("• ~72m / day").assertExists()
            compose.onNodeWithText("1h 25m").assertExists()
            compose.onNodeWithText("Chrome").assertExists()
            // The range outlives a visit to another tab.
            compose.onNodeWithText("Limits").performClick()
            waitFor("Daily Total Screen Time")
            openActivityTab()
            waitFor("7-DAY AVERAGE SCREEN TIME")
        }
    }

    @Test fun aFailedLoadSaysSo() {
        val parent = backend.registerParent()
        val id = miaWithTwoDays(parent)
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            openActivityTab()
            waitFor("SCREEN TIME TODAY")
            // The phone is removed meanwhile: the day and the week (and its fallback) both fail.
            runBlocking { backend.apiAs(parent).deleteDevice(id) }
            compose.onNodeWithText("Week").performClick()
            waitFor("Could not load analytics. ", substring = true)
        }
    }

    @Test fun activityTabChipsPickTheChildAndTheSwitchPicksScreenTimeOrWeb() {
        val parent = backend.registerParent()
        miaWithTwoDays(parent)
        val leo = backend.pairChild(parent, "Leo")
        runBlocking {
            backend.apiAs(leo).submitWellbeing(WellbeingReportPayload(date = today.toString(), screen_time_minutes = 30))
            backend.apiAs(leo).uploadWebVisits(WebVisitsPayload(listOf(
                WebVisitIn("https://www.khanacademy.org/math", "khanacademy.org", null, System.currentTimeMillis(), 300),
            )))
        }
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            openActivityTab()
            waitFor("1h 35m")
            compose.onNode(hasText("Leo") and hasClickAction()).performClick()
            waitFor("30m")
            assertEquals(0, compose.onAllNodes(hasText("1h 35m")).fetchSemanticsNodes().size)

            compose.onNodeWithText("Web").performClick()
            waitFor("khanacademy.org")
            compose.onNode(hasText("Mia") and hasClickAction()).performClick()
            waitFor("No web activity today.")
            compose.onNodeWithText("Screen time").performClick()
            waitFor("1h 35m")
        }
    }
}
