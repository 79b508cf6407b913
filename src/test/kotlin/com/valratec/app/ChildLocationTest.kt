/*
 * Exercises location sharing on a child phone. Simulated GPS fixes go through LocationManager's
 * shadow, wait in LocationStore's queue, and go out to /api/location, along with place arrival and
 * departure events. The tests check results through the stub's request log and the parent's API.
 * Nothing is kept before the child consents. The accessibility service's heartbeat, with no screen
 * open, carries the permission status, locate-now answers, the location switch and the Quiet Perch
 * pause to the server. Fix times count minutes from half an hour before the test instance was
 * created.
 */
package com.valratec.app

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.network.InstantAlert
import com.valratec.app.network.Place
import com.valratec.app.network.PlacesPayload
import com.valratec.app.services.AccountabilityAccessibilityService
import com.valratec.app.services.location.LocationStore
import com.valratec.app.ui.components.LocationPermissionFlow
import com.valratec.app.ui.components.LocationPermissionFlowState
import com.valratec.app.utils.PrivacyBreak
import java.time.Clock
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChildLocationTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Computed once per test instance, 30 minutes before now. A fix at minute 30 is stamped near
     * the start of the test, and one at minute 31 is stamped about a minute after it.
     */
    private val start = System.currentTimeMillis() - 30 * 60_000L

    /**
     * Counts only requests to /api/location that were answered 200 and whose body has a lat field.
     * Other requests on that path are not counted.
     */
    private fun uploads() = backend.stub.received.count { it.path == "/api/location" && it.status == 200 && "\"lat\"" in it.body }
    /**
     * Unlike uploads(), this keeps place events with any status.
     */
    private fun placeEvents() = backend.stub.received.filter { it.path == "/api/location/place_event" }

    /** The system reports a fix [minute] minutes into the test's half hour. */
    private fun fix(lat: Double, lng: Double, minute: Int) =
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = lng
                // A 15 m accuracy radius on every fix.
                accuracy = 15f
                time = start + minute * 60_000L
                // The system spaces fixes by the phone's uptime, which runs on with the clock.
                elapsedRealtimeNanos = (minute + 1) * 60_000_000_000L
            },
        )

    /** A fix the phone keeps: waits until it and any place event it caused have been sent. */
    private fun sharedFix(lat: Double, lng: Double, minute: Int) {
        val before = uploads()
        fix(lat, lng, minute)
        // Runs the main looper, so the simulated fix reaches the app's listener before the wait
        // below starts.
        compose.waitForIdle()
        // Requires a new successful upload and both stores to be empty. Any place event this fix
        // caused has therefore been sent before the caller asserts on it. A fix the phone drops
        // fails the wait after 15 seconds.
        compose.waitUntil(15_000) { uploads() > before && LocationStore.queue(app).isEmpty() && LocationStore.events(app).isEmpty() }
    }

    @Test fun aChildPhoneWithConsentSharesItsFixesAndReportsArrivingAtAPlace() {
        val parent = backend.registerParent()
        backend.signInHereAsChild(backend.pairChild(parent, "Sam"))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationStore.setConsent(app, true)
        ActivityScenario.launch(MainActivity::class.java).use {
            sharedFix(51.5000, -0.1200, 0)
            // 0.01° of latitude, about 1.1 km north of the first fix and two minutes later.
            sharedFix(51.5100, -0.1200, 2)
            val parentApi = backend.apiAs(parent)
            val deviceId = runBlocking { parentApi.getParentDevices() }.single().id
            // The parent sees the later of the two fixes. 1e-9 is the tolerance for comparing the
            // doubles.
            assertEquals(51.51, runBlocking { parentApi.getDeviceLocation(deviceId) }.latest!!.lat, 1e-9)
            // Both fixes were uploaded, not just the last one.
            assertEquals(2, uploads())

            // Home lies 0.01° north of the last fix, so that fix is outside it.
            runBlocking { parentApi.savePlaces(deviceId, PlacesPayload(listOf(Place(name = "Home", lat = 51.52, lng = -0.12)))) }
            sharedFix(51.5201, -0.1200, 4)
            // Still within a few tens of metres of Home and twelve minutes later. After both
            // fixes, exactly one place event exists.
            sharedFix(51.5202, -0.1201, 16)
            assertEquals(1, placeEvents().size)
            assertTrue(placeEvents().single().body.contains("\"event\":\"arrive\""))
            // 0.02° south of Home, about 2.2 km, which produces the departure as the latest place
            // event.
            sharedFix(51.5000, -0.1200, 20)
            assertTrue(placeEvents().last().body.contains("\"event\":\"leave\""))
        }
    }

    @Test fun nothingIsRecordedUntilTheChildAgreesToTheDisclosure() {
        backend.signInHereAsChild(backend.pairChild(backend.registerParent(), "Sam"))
        // The phone holds both fine and background permission, so only the missing consent keeps
        // the fix below from being recorded.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            fix(51.5, -0.12, 0)
            compose.waitForIdle()
            // The fix was not even queued, so it cannot be uploaded later once consent is given.
            assertTrue(LocationStore.queue(app).isEmpty())
            assertEquals(0, uploads())

            // The child's screens host the disclosure; here it stands alone on this phone's activity.
            val flow = LocationPermissionFlowState().apply { start() }
            scenario.onActivity { it.setContent { LocationPermissionFlow(flow) {} } }
            compose.onNodeWithText("I agree").performClick()
            // The disclosure's title has gone, which shows that agreeing closed it.
            compose.onNodeWithText("Share this phone's location with your parent").assertDoesNotExist()
            sharedFix(51.51, -0.12, 2)
            // Exactly one upload: the fix from before consent never reappears.
            assertEquals(1, uploads())
        }
    }

    @Test fun locationAllowedAgainInThePhonesSettingsIsSharedFromTheNextHeartbeat() {
        backend.signInHereAsChild(backend.pairChild(backend.registerParent(), "Sam"))
        LocationStore.setConsent(app, true)
        // "Don't allow" restarted the service without the permission; the app's screens stay closed.
        val service = Robolectric.setupService(AccountabilityAccessibilityService::class.java)
        service.systemConnects()
        // The heartbeat reports a status starting with "none" while the permission is missing.
        waitUntil("the parent hears of it") { LocationStore.lastStatus(app)?.startsWith("none") == true }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Advancing the main looper by a minute lets the service run its next heartbeat with the
        // permission now granted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        waitUntil("the heartbeat sees it") { LocationStore.lastStatus(app)?.startsWith("foreground") == true }
        // The fix is uploaded even though no activity was launched in this test.
        sharedFix(51.5, -0.12, 29)
        service.onDestroy()
    }

    @Test fun theNextHeartbeatAnswersLocateNowAndTheParentHearsOfTheQuietPerchPermissionAndSwitch() {
        val parent = backend.registerParent()
        val child = backend.pairChild(parent, "Sam")
        backend.signInHereAsChild(child)
        // Fine location but not all the time: shared only while the app is in use.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationStore.setConsent(app, true)
        val parentApi = backend.apiAs(parent)
        val deviceId = runBlocking { parentApi.getParentDevices() }.single().id
        // Fetched fresh on every call, so each assertion reads the server's current view.
        fun seen() = runBlocking { parentApi.getDeviceLocation(deviceId) }
        /** The parent taps "Locate now"; a minute on, the service's heartbeat has carried it here. */
        fun heartbeatAnswered(since: Long) {
            runBlocking { parentApi.requestLocateNow(deviceId) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            // locateAnsweredAt is a timestamp that grows with each answer, so comparing it with
            // the earlier value detects a new one.
            compose.waitUntil(15_000) { LocationStore.locateAnsweredAt(app) > since }
        }
        // Only the heartbeat listens here: the app's screens never opened.
        val service = Robolectric.setupService(AccountabilityAccessibilityService::class.java)
        service.systemConnects()
        // Since is 0, so any answer at all satisfies the wait.
        heartbeatAnswered(0)
        sharedFix(51.5, -0.12, 29)
        assertEquals(51.5, seen().latest!!.lat, 1e-9)
        // Foreground only, because background location was never granted.
        assertEquals("foreground", seen().permission)

        runBlocking {
            // The child asks for a 30-minute window, and the parent grants its only alert. This
            // starts the Quiet Perch that the next heartbeat brings.
            backend.apiAs(child).sendInstantAlert(InstantAlert("LOW", "PRIVACY_REQUEST", "Child requested a 30-minute privacy window: 'Reading'", "30 min"))
            parentApi.grantAlert(parentApi.getAlerts().single().id)
        }
        // "Locate now" during the Quiet Perch: the heartbeat brings both, and the request waits.
        val answered = LocationStore.locateAnsweredAt(app)
        runBlocking { parentApi.requestLocateNow(deviceId) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        compose.waitUntil(15_000) { PrivacyBreak.isActive() }
        // A fix during the break that is neither queued nor sent. The parent keeps seeing 51.5,
        // marked paused.
        fix(51.6, -0.12, 30)
        compose.waitForIdle()
        assertTrue(LocationStore.queue(app).isEmpty())
        assertEquals(answered, LocationStore.locateAnsweredAt(app))
        assertEquals(51.5, seen().latest!!.lat, 1e-9)
        assertTrue(seen().paused)

        // Turning location off on the phone is reported by the next heartbeat as
        // device_location_on false.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        compose.waitUntil(15_000) { seen().device_location_on == false }

        // The break ends (on the server's clock: the phone's can't be moved here); the first tick
        // after it asks for the fix, and the parent reads it.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        // Thirty-one minutes on the stub's clock puts the server past the 30-minute break.
        backend.stub.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(31))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        compose.waitUntil(15_000) { LocationStore.locateAnsweredAt(app) > answered }
        // Minute 31 is about a minute after the test started. This fix is shared now that the
        // break is over.
        sharedFix(51.7, -0.12, 31)
        assertEquals(51.7, seen().latest!!.lat, 1e-9)
        service.onDestroy()
        // Signs this phone in as the parent to check how the answered request looks on the
        // parent's own screen.
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Location").performClick()
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Sam's phone · updated just now", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            // The request was answered, so no notice about a pending fresh location remains.
            compose.onNodeWithText("Asked for a fresh location", substring = true).assertDoesNotExist()
        }
    }
}
