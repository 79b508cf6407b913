package com.valratec.app

import android.Manifest
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.network.UpdateGoalsPayload
import com.valratec.app.services.AccountabilityAccessibilityService
import com.valratec.app.services.location.LocationStore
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
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

/** The child's phone counts walking minutes and driving events, and alerts the parent as switched. */
@RunWith(RobolectricTestRunner::class)
class MotionSafetyTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val stepDetector = SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_DETECTOR).build()
    private lateinit var parent: String
    private lateinit var service: AccountabilityAccessibilityService

    /**
     * A child phone that agreed to share its location, with the motion permission, whose parent set
     * the two switches. The app's screens are never opened: the service alone starts the sharing.
     */
    private fun childPhone(walkAlerts: Boolean, driveAlerts: Boolean) {
        parent = backend.registerParent()
        backend.signInHereAsChild(backend.pairChild(parent, "Sam"))
        runBlocking {
            val api = backend.apiAs(parent)
            api.updateDeviceGoals(api.getDevices().single().id, UpdateGoalsPayload(walk_alerts_enabled = walkAlerts, drive_alerts_enabled = driveAlerts))
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(stepDetector)
        LocationStore.setConsent(app, true)
        serviceConnects(walkAlerts, driveAlerts)
    }

    /** The system connects the service; the goals (and with them the switches) arrive on its first tick. */
    private fun serviceConnects(walkAlerts: Boolean, driveAlerts: Boolean) {
        val goals = backend.stub.received.count { it.path == "/api/wellbeing/mine" }
        service = Robolectric.setupService(AccountabilityAccessibilityService::class.java)
        service.systemConnects()
        waitUntil("the goals") {
            backend.stub.received.count { it.path == "/api/wellbeing/mine" } > goals &&
                service.motion.walkAlertsEnabled == walkAlerts && service.motion.driveAlertsEnabled == driveAlerts
        }
        service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = "com.example.chat" })
    }

    /** [count] steps spread over the [minute]th minute since boot. */
    private fun steps(minute: Long, count: Int) = repeat(count) {
        shadowOf(app.getSystemService(SensorManager::class.java)).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(stepDetector, floatArrayOf(1f))
                .setTimestamp((minute * 60 + it) * 1_000_000_000L).build(),
        )
    }

    private var fixes = 0L

    /** The system's fix a minute after the last one (it spaces fixes by the phone's uptime). */
    private fun fixAt(metersPerSecond: Float) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 51.5
            longitude = -0.12 + ++fixes * 0.01
            accuracy = 10f
            speed = metersPerSecond
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = fixes * 60_000_000_000L
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun alerts() = runBlocking { backend.apiAs(parent).getAlerts() }

    private fun reports() = backend.stub.received.count { it.path == "/api/wellbeing/daily" }

    private fun reported() = runBlocking { backend.apiAs(parent).let { it.getDeviceWellbeing(it.getDevices().single().id) } }
        .let { it.walking_minutes to it.driving_events }


    @Test fun stepsAndAFixAtDrivingSpeedAreCountedButNotAlertedWithTheSwitchesOff() {
        childPhone(walkAlerts = false, driveAlerts = false)
        // Half an hour's walk, then a few steps across the room, which are no walk.
        for (minute in 100L until 130L) steps(minute, count = 20 + minute.toInt() % 7)
        steps(minute = 140, count = 5)
        assertEquals(30, service.motion.walkingMinutesToday())

        fixAt(4f)
        assertEquals(0, service.motion.drivingEventsToday())
        fixAt(20f)
        fixAt(22f)
        // One stretch of use at driving speed is one event.
        assertEquals(1, service.motion.drivingEventsToday())

        // The day's next report, a quarter hour after the first, goes out after anything the fixes
        // would have sent.
        waitUntil("the first report") { reports() >= 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        waitUntil("the next report") { reports() >= 2 }
        assertTrue(alerts().none { it.tag == "WALKING" || it.tag == "DRIVING" })
        assertEquals(30 to 1, reported())

        // The parent's analytics: the driving card, and the walk in the score's factors.
        service.onDestroy()
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Activity").performClick()
            compose.waitForText("TODAY SO FAR")
            compose.onNodeWithText("Screen interacted with at driving speeds").performScrollTo()
            compose.onNodeWithText("TODAY SO FAR").performScrollTo().performClick()
            compose.waitForText("Active day")
        }
    }

    @Test fun withTheSwitchesOnUseWhileWalkingOrDrivingAlertsTheParent() {
        childPhone(walkAlerts = true, driveAlerts = true)
        steps(minute = 100, count = 25)
        waitUntil("the walking alert") { alerts().any { it.tag == "WALKING" } }
        fixAt(20f)
        assertEquals(1, service.motion.drivingEventsToday())
        waitUntil("the driving alert") { alerts().any { it.tag == "DRIVING" } }

        service.onDestroy()
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.scrollHomeTo("Screen interacted with at driving speeds", substring = true)
            compose.scrollHomeTo("Phone used while walking", substring = true)
        }
    }

    @Test fun restartedTheServiceSharesFixesAndCountsOnFromTodaysCounts() {
        childPhone(walkAlerts = false, driveAlerts = false)
        for (minute in 100L until 125L) steps(minute, count = 20)
        fixAt(20f)
        waitUntil("the first report") { reports() == 1 }
        // A new service and tracker: its first report already holds the day so far.
        service.onDestroy()
        serviceConnects(walkAlerts = false, driveAlerts = false)
        waitUntil("the report after the restart") { reports() == 2 }
        assertEquals(25 to 1, reported())

        val fixesSent = { backend.stub.received.count { it.path == "/api/location" && "\"lat\"" in it.body } }
        val before = fixesSent()
        for (minute in 200L until 209L) steps(minute, count = 20)
        fixAt(20f)
        waitUntil("the fix reaches the server") { fixesSent() > before }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        waitUntil("the next report") { reports() >= 3 && reported() == (34 to 2) }
        service.onDestroy()
    }
}
