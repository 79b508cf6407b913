package com.valratec.app

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.utils.PhoneLockStore
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** The child's phone reports its day, its apps and its state to the server from its service. */
@RunWith(RobolectricTestRunner::class)
class ChildReportingTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val app: Context get() = ApplicationProvider.getApplicationContext()
    private val zone = TimeZone.getDefault()
    private lateinit var parent: String
    private lateinit var deviceId: String

    /** The phone's clock reads mid-afternoon, so the day so far has hours to spread use over. */
    @Before fun afternoon() {
        val utcHour = java.time.Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneOffset.UTC).hour
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((15 - utcHour + 36) % 24 - 12)))
        backend.stub.clock = Clock.systemDefaultZone()
        parent = backend.registerParent()
        backend.signInHereAsChild(backend.pairChild(parent, "Sam's phone"))
        deviceId = runBlocking { backend.apiAs(parent).getDevices().single().id }
    }

    @After fun restoreZone() = TimeZone.setDefault(zone)

    private fun install(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** [pkg] was in front today from [hour]:05 for [minutes] minutes, after an unlock. */
    private fun used(pkg: String, hour: Int, minutes: Int) {
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        val from = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 5) }.timeInMillis
        val to = from + minutes * 60_000L
        fun event(pkg: String, type: Int, at: Long) =
            usage.addEvent(EventBuilder.buildEvent().setPackage(pkg).setEventType(type).setTimeStamp(at).build())
        event("android", UsageEvents.Event.KEYGUARD_HIDDEN, from - 1_000)
        event(pkg, UsageEvents.Event.ACTIVITY_RESUMED, from)
        event(pkg, UsageEvents.Event.ACTIVITY_PAUSED, to)
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
            .setFirstTimeStamp(from).setLastTimeStamp(to).setTotalTimeInForeground(to - from).build())
    }


    private fun later(minutes: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))

    @Test fun theDayReachesTheServerOnTheNextTickAfterAFailureAndBothSidesShowIt() {
        install("org.khanacademy.android", "Khan Academy")
        install("com.android.chrome", "Chrome")
        used("org.khanacademy.android", 10, 25)
        used("com.android.chrome", 12, 10)
        val reports = { backend.stub.received.count { it.path == "/api/wellbeing/daily" } }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The first tick finds the server unreachable; nothing breaks and the next one sends.
            backend.tokens.saveServerUrl("http://127.0.0.1:9/")
            val service = serviceConnects()
            waitUntil("the first tick has tried") {
                ShadowLog.getLogsForTag("AccountabilityService").any { it.msg.startsWith("Day report not sent") }
            }
            backend.tokens.saveServerUrl(backend.stub.url)
            later(1)
            waitUntil("the day is reported") { reports() == 1 }
            val day = runBlocking { backend.apiAs(parent).getDeviceWellbeing(deviceId, LocalDate.now().toString()) }
            assertEquals(35, day.screen_time_minutes)
            assertEquals(2, day.pickups)
            assertEquals(listOf("Khan Academy" to 25, "Chrome" to 10), day.app_breakdown.orEmpty().map { it.app_name to it.minutes })
            assertEquals(listOf(10 to listOf("Khan Academy"), 12 to listOf("Chrome")),
                day.hourly_usage.orEmpty().map { h -> h.hour to h.apps.orEmpty().map { it.app_name } })
            // Back in the app, the dashboard shows the day.
            scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
            compose.waitForText("35 min on screen today · 2 pickups", substring = true)
            service.onDestroy()
        }
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Activity").performClick()
            compose.waitForText("SCREEN TIME TODAY", substring = true)
            compose.onNodeWithText("35m").assertExists()
            // The phone's categories ("other", "browsing") read as the parent's.
            compose.onNodeWithText("Education").performScrollTo()
            compose.onNodeWithText("Web Browser").performScrollTo()
            val hours = compose.onNode(hasScrollToIndexAction()).performScrollTo()
            hours.performScrollToNode(hasText("12p"))
            compose.onNode(hasText("12p") and hasClickAction()).performClick()
            compose.onNodeWithText("12:00 – 13:00").performScrollTo()
            compose.onNode(hasText("Chrome") and hasAnyAncestor(hasAnyChild(hasText("12:00 – 13:00")))).assertExists()
            compose.onNodeWithText("• Web Browser").assertExists()
        }
    }

    @Test fun thePhonesAppsReachTheParentsPickerAndANewOneIsFlagged() {
        install("com.example.chess", "Chess")
        val appLists = { backend.stub.received.count { it.path == "/api/devices/apps" } }
        var service = serviceConnects()
        waitUntil("the apps are sent") { appLists() == 1 && PhoneLockStore.appsSignature(app) != null }
        // Restarted, the service reports the day at once but not the unchanged list.
        service.onDestroy()
        service = serviceConnects()
        waitUntil("the day is reported again") { backend.stub.received.count { it.path == "/api/wellbeing/daily" } == 2 }
        Thread.sleep(1_000) // time for a list that would follow the report
        assertEquals(1, appLists())
        install("com.example.maps", "Maps")
        later(15)
        // The quarter hour passes at once here, so several ticks may send it.
        waitUntil("the new list is sent") { appLists() >= 2 }
        service.onDestroy()
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.scrollHomeTo("New app on Sam's phone")
            compose.onNode(hasText("Limits") and isSelectable()).performClick()
            compose.waitForText("Add app", substring = true)
            compose.onNodeWithText("Add app").performScrollTo().performClick()
            compose.waitForText("Chess", substring = true)
            compose.onNodeWithText("Maps").assertExists()
        }
    }

    @Test fun aPhoneRemovedByTheParentAndPairedAgainSendsItsUnchangedAppsToTheNewDevice() {
        install("com.example.chess", "Chess")
        val service = serviceConnects()
        waitUntil("the apps are sent") { PhoneLockStore.appsSignature(app) != null }
        runBlocking { backend.apiAs(parent).deleteDevice(deviceId) }
        backend.signInHereAsChild(backend.pairChild(parent, "Sam's phone"))
        later(15)
        val paired = runBlocking { backend.apiAs(parent).getDevices().single().id }
        waitUntil("the new device has the apps") {
            "com.example.chess" in runBlocking { backend.apiAs(parent).getInstalledApps(paired) }.apps.map { it.package_name }
        }
        service.onDestroy()
    }

    @Test fun theHeartbeatTellsTheParentOfASwitchedOffPermission() {
        val service = serviceConnects()
        waitUntil("the first heartbeat") { backend.stub.lastTo("/api/heartbeat") != null }
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        later(1)
        waitUntil("the server hears of it") { !runBlocking { backend.apiAs(parent).getDevices() }.single().usage_stats_enabled }
        service.onDestroy()
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Settings").performClick()
            compose.waitForText("Usage needed", substring = true)
        }
    }
}
