/*
 * Drives the parent's Location tab end to end under Robolectric. A paired child's API client
 * pushes fixes, place events, status changes and alerts into the test backend, and the activity is
 * then launched signed in as the parent so the Compose rule can read what the screen shows. The
 * helpers open the tab, advance the Compose main clock by a minute to make the screen reload, and
 * long-press the osmdroid map with real touch events. Data meant for the first render is seeded
 * before launch. Anything sent later only appears after a refresh or after a section is opened.
 */
package com.valratec.app

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import com.valratec.app.network.InstantAlert
import com.valratec.app.network.LocationPoint
import com.valratec.app.network.LocationUploadPayload
import com.valratec.app.network.Place
import com.valratec.app.network.PlaceEventPayload
import com.valratec.app.network.PlacesPayload
import com.valratec.app.ui.parent.location.clockTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ParentLocationTest {
    /**
     * Both are JUnit rules, so each test gets its own backend and its own Compose rule. The
     * backend supplies registration, pairing, per-token API clients and the stub server.
     */
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    // Twenty minutes back, but never before today's midnight, so all of it is on today's timeline.
    private val start = maxOf(
        System.currentTimeMillis() - 20 * 60_000L,
        LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
    )

    /**
     * The "Locate now" button is treated as the sign that the tab has loaded. waitUntil polls the
     * semantics tree and fails the test after 15 s.
     */
    private fun openLocationTab() {
        compose.onNodeWithText("Location").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Locate now")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The screen's minute passes and it loads again; waits until [text] shows. */
    private fun refreshUntil(text: String) {
        // Moving the Compose main clock on by 60 s fires the screen's minute timer without real
        // waiting. The screen then loads again from the backend.
        compose.mainClock.advanceTimeBy(60_000)
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** A long press in the middle of the map, through osmdroid's own gesture handling. */
    private fun longPressMap(scenario: ActivityScenario<MainActivity>) {
        // Depth-first search for the first MapView under the given view. The osmdroid map is a
        // classic View that Compose matchers can't reach. It returns null when there is no map,
        // which the !! below turns into a failure.
        fun find(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        scenario.onActivity {
            val map = find(it.window.decorView)!!
            val down = SystemClock.uptimeMillis()
            // The down and up events share one down time, and the main looper is idled for a
            // second between them. That holds the press long enough for the map's gesture handling
            // to treat it as a long press, not a tap.
            map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, map.width / 2f, map.height / 2f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        }
        // Lets the dialog opened by the long press finish composing before the test queries it.
        compose.waitForIdle()
    }

    @Test fun theParentSeesTheLatestFixSavesAPlaceAndReadsTheDayTimeline() {
        val parent = backend.registerParent()
        val child = backend.apiAs(backend.pairChild(parent, "Sam"))
        runBlocking { child.uploadLocation(LocationUploadPayload(listOf(LocationPoint(51.5, -0.12, 15f, start)))) }
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openLocationTab()
            // The age part varies because start depends on the clock. At 14:00 it is 13:40, so "20
            // min ago". Just after midnight it is midnight itself, so a few minutes ago or "just
            // now".
            val headline = Regex("Sam's phone · updated (\\d+ min ago|just now) · accurate to 15 m")
            // A custom matcher is needed because hasText can't take a regex. It tests each text
            // piece of a node's Text semantics against the headline pattern.
            compose.onNode(SemanticsMatcher("the fix's headline") { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { headline.matches(it.text) }
            }).assertExists()

            // The long press opens the "New place" dialog, whose only text field takes the name.
            // The wait ends when the dialog's title is gone.
            longPressMap(scenario)
            compose.onNode(hasSetTextAction()).performTextReplacement("Home")
            compose.onNodeWithText("Save").performClick()
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("New place")).fetchSemanticsNodes().isEmpty() }
            // The place is read back through the child's API, so the parent's save must reach the
            // child's place list. single() fails unless exactly one place exists. The latitude
            // check expects the map to be centred on the 51.5 fix.
            val home = runBlocking { child.getMyPlaces() }.places.single()
            assertEquals("Home", home.name)
            assertEquals(51.5, home.lat, 0.001)

            runBlocking {
                // A second fix at the place, 14 minutes after start, and an arrival one minute
                // after start give the timeline a stay "At Home" and an "Arrived at Home" entry.
                // Both are anchored to start, which is never before today's midnight.
                child.uploadLocation(LocationUploadPayload(listOf(LocationPoint(home.lat, home.lng, 10f, start + 14 * 60_000L))))
                child.sendPlaceEvent(PlaceEventPayload(home.id!!, "arrive", start + 60_000L, home.lat, home.lng))
            }
            // The tab is a lazy list, so each target row is scrolled into composition before use.
            // "Show" opens the timeline, and "Hide" appears once it has expanded.
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Timeline"))
            compose.onNodeWithText("Show").performClick()
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Hide")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("At Home"))
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Arrived at Home"))
        }
    }

    @Test fun aFamilyWithTenPlacesIsToldToDeleteOneBeforeAddingAnother() {
        val parent = backend.registerParent()
        backend.pairChild(parent, "Sam")
        val api = backend.apiAs(parent)
        runBlocking {
            // single() requires exactly the one phone paired above.
            val id = api.getParentDevices().single().id
            // Ten places at latitudes 51.01 to 51.10, each with a distinct name, fill the family's
            // limit before the app starts.
            api.savePlaces(id, PlacesPayload((1..10).map { Place(name = "Place $it", lat = 51.0 + it / 100.0, lng = -0.12) }))
        }
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openLocationTab()
            // At the limit the long press shows the refusal message instead of opening the place
            // dialog.
            longPressMap(scenario)
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("You can save up to 10 places. Delete one to add another."))
            compose.onNodeWithText("New place").assertDoesNotExist()
        }
    }

    @Test fun locateNowReachesThePhonesNextHeartbeatAndItsFixTopsTheScreen() {
        val parent = backend.registerParent()
        val child = backend.apiAs(backend.pairChild(parent, "Sam"))
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            openLocationTab()
            // The click records a locate request on the server. The child's next heartbeat
            // response must carry locate_requested_at, which is how the phone learns of it.
            compose.onNodeWithText("Locate now").performClick()
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Asked for a fresh location just now")).fetchSemanticsNodes().isNotEmpty() }
            runBlocking {
                assertNotNull(child.sendHeartbeat().locate_requested_at)
                // A fix stamped with the current time makes the refreshed headline read "just
                // now". Once that fresh fix arrives, the "Asked for a fresh location" notice must
                // go.
                child.uploadLocation(LocationUploadPayload(listOf(LocationPoint(51.5, -0.12, 15f, System.currentTimeMillis())), "background", true))
            }
            refreshUntil("Sam's phone · updated just now · accurate to 15 m")
            compose.onNodeWithText("Asked for a fresh location just now").assertDoesNotExist()
        }
    }

    @Test fun theStatusLineFollowsThePhonesPermissionLocationSwitchAndQuietPerch() {
        val parent = backend.registerParent()
        val childToken = backend.pairChild(parent, "Sam")
        val child = backend.apiAs(childToken)
        // With "foreground" and true as the payload's last two arguments, the status line shows
        // the app-open-only warning checked next.
        runBlocking { child.uploadLocation(LocationUploadPayload(listOf(LocationPoint(51.5, -0.12, 15f, start)), "foreground", true)) }
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            openLocationTab()
            compose.onNodeWithText("Only shared while the app is open on Sam's phone — ask them to choose Allow all the time").assertExists()
            // An upload with no points still changes the status: "background" with false leads to
            // the switched-off line after the next refresh.
            runBlocking { child.uploadLocation(LocationUploadPayload(emptyList(), "background", false)) }
            refreshUntil("Location is switched off on Sam's phone")
            val api = backend.apiAs(parent)
            val until = runBlocking {
                // A privacy request is raised by the child and granted by the parent. The grant
                // response's "until" is an ISO instant string, and the cast fails if it is missing
                // or not a string.
                child.sendInstantAlert(InstantAlert("LOW", "PRIVACY_REQUEST", "Child requested a 30-minute privacy window: 'Reading'", "30 min"))
                api.grantAlert(api.getAlerts().single().id)["until"] as String
            }
            // The expected time is formatted with the screen's own clockTime in the system zone,
            // so the check holds in any time zone.
            refreshUntil("Paused for a Quiet Perch (private break) until ${clockTime(Instant.parse(until), ZoneId.systemDefault())}")
        }
    }
}
