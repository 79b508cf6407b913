package com.valratec.app

import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.network.AppLimitItem
import com.valratec.app.network.BlockedSite
import com.valratec.app.network.GrantPayload
import com.valratec.app.network.SiteLimit
import com.valratec.app.network.SiteRulesPayload
import com.valratec.app.network.UpdateGoalsPayload
import com.valratec.app.services.AccountabilityAccessibilityService
import com.valratec.app.ui.BlockedActivity
import com.valratec.app.ui.ParentSettingsUnlockActivity
import com.valratec.app.utils.ParentCode
import com.valratec.app.utils.PhoneLockStore
import com.valratec.app.utils.SiteRules
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The child's phone applies the parent's goals through its accessibility service. */
@RunWith(RobolectricTestRunner::class)
class EnforcementTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val app: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var parent: String
    private lateinit var deviceId: String
    private lateinit var service: AccountabilityAccessibilityService

    @Before fun longAfterBoot() {
        // A phone's process starts long after boot, past the unlock prompt's start-up throttle.
        later(10)
    }

    /**
     * A paired, onboarded child phone whose parent saved [goals] and [sites]; its service runs,
     * connected with [open] in front.
     */
    private fun childPhone(goals: UpdateGoalsPayload = UpdateGoalsPayload(), sites: SiteRulesPayload? = null, open: String? = null) {
        parent = backend.registerParent()
        backend.signInHereAsChild(backend.pairChild(parent, "Sam's phone"))
        runBlocking {
            val api = backend.apiAs(parent)
            deviceId = api.getDevices().single().id
            api.updateDeviceGoals(deviceId, goals)
            if (sites != null) api.updateSiteRules(deviceId, sites)
        }
        service = Robolectric.setupService(AccountabilityAccessibilityService::class.java)
        open?.let { pkg -> shadowOf(service).setRootInActiveWindow(AccessibilityNodeInfo().apply { packageName = pkg }) }
        // The system connects the service once the child has switched it on.
        service.systemConnects()
        idle()
    }

    private fun usedToday(pkg: String, minutes: Long) {
        val now = System.currentTimeMillis()
        val stats = UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 1)
            .setLastTimeStamp(now - 1).setTotalTimeInForeground(minutes * 60_000L).build()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST, stats)
    }

    /** [pkg] comes to the front ([window] = true) or changes what it shows, with [screen] as its window. */
    private fun event(pkg: String, screen: AccessibilityNodeInfo? = null, window: Boolean = true) {
        shadowOf(service).setRootInActiveWindow(screen)
        service.onAccessibilityEvent(AccessibilityEvent(
            if (window) AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED else AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
        ).apply { packageName = pkg })
        idle()
    }

    private fun node(text: String? = null, id: String? = null, vararg children: AccessibilityNodeInfo) =
        AccessibilityNodeInfo().apply {
            this.text = text
            viewIdResourceName = id
            children.forEach { shadowOf(this).addChild(it) }
        }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Time passes on the phone's clock (the service's minute tick runs). */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))


    private fun started(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<ValraTecApp>()).nextStartedActivity

    private fun notification(id: Int) =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    private fun alerts() = runBlocking { backend.apiAs(parent).getAlerts() }

    private fun limitOf30(pkg: String, name: String) = AppLimitItem(pkg, name, 30)

    @Test fun anAppPastItsLimitIsBlockedAndOneUnderItOnlyWarned() {
        childPhone(UpdateGoalsPayload(app_limits = listOf(limitOf30("com.example.video", "Video"), limitOf30("com.example.chat", "Chat"))))
        usedToday("com.example.video", 31)
        usedToday("com.example.chat", 27)

        waitUntil("the goals arrive and Chat is warned") {
            event("com.example.chat")
            notification(9100) != null
        }
        assertEquals("3 minutes left", notification(9100).extras.getString("android.title"))
        assertNull(started())

        event("com.example.video")
        val blocked = started()!!
        assertEquals(BlockedActivity::class.java.name, blocked.component?.className)
        assertEquals("Time's up for Video", blocked.getStringExtra("title"))
    }

    @Test fun anAppPastItsLimitAlreadyOpenWhenTheServiceRestartsIsBlockedOnTheNextTick() {
        childPhone(UpdateGoalsPayload(app_limits = listOf(limitOf30("com.example.video", "Video"))), open = "com.example.video")
        usedToday("com.example.video", 31)
        waitUntil("a tick with the goals blocks it") {
            later(60)
            started()?.component?.className == BlockedActivity::class.java.name
        }
    }

    @Test fun askingForMoreTimeAndTheParentsYesLetTheAppThrough() {
        childPhone(UpdateGoalsPayload(app_limits = listOf(limitOf30("com.example.video", "Video"))))
        usedToday("com.example.video", 31)
        var blocked: Intent? = null
        waitUntil("Video is blocked") {
            event("com.example.video")
            started()?.also { blocked = it } != null
        }
        event(app.packageName)

        ActivityScenario.launch<BlockedActivity>(blocked).use {
            compose.onNodeWithText("Time's up for Video").assertExists()
            compose.onNodeWithText("Ask for 15 more minutes").performClick()
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Request sent", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        val request = alerts().single { it.tag == "EXTENSION_REQUEST" }
        assertEquals("15 min", request.raw_content)

        runBlocking { backend.apiAs(parent).grantAlertWithMinutes(request.id, GrantPayload(15)) }
        later(60)
        waitUntil("the approval reaches the phone") { notification(9101) != null }
        later(2)
        event("com.google.android.apps.nexuslauncher")
        event("com.example.video")
        assertNull(started())
    }

    @Test fun blockedAndUsedUpSitesShowTheBlockedScreenAndVisitsAreReported() {
        childPhone(sites = SiteRulesPayload(listOf(BlockedSite("blocked.example")), listOf(SiteLimit("news.example", 1))))
        fun browserAt(address: String) = node(null, null, node(address, "com.android.chrome:id/url_bar"))

        waitUntil("the blocked site is blocked") {
            event("com.android.chrome", browserAt("m.blocked.example/watch"), window = false)
            started()?.getStringExtra("title") == "Blocked by your parent"
        }
        event(app.packageName)
        later(2)
        event("com.android.chrome", browserAt("news.example/today"))
        assertNull(started())
        later(61)
        event("com.android.chrome", browserAt("news.example/today"), window = false)
        assertEquals("Time's up for news.example", started()?.getStringExtra("title"))

        waitUntil("the visits are reported") { backend.stub.lastTo("/api/web/visits") != null }
        val sites = runBlocking { backend.apiAs(parent).getWebActivity(deviceId, "today") }.sites
        assertTrue(sites.single { it.domain == "m.blocked.example" }.was_blocked)
    }

    @Test fun siteRulesCoverSubdomainsAndPagesButNotLookalikesOrSearches() {
        val rules = listOf(BlockedSite("https://www.video.example/watch/"), BlockedSite("games.example"))
        assertEquals("games.example", SiteRules.blockedBy(rules, "m.games.example/play")?.pattern)
        assertNull(SiteRules.blockedBy(rules, "megagames.example"))
        assertNotNull(SiteRules.blockedBy(rules, "video.example/watch/42"))
        assertNull(SiteRules.blockedBy(rules, "video.example/home"))
        assertNull(SiteRules.blockedBy(rules, "games example"))
        assertEquals("www.news.example", SiteRules.limitFor(listOf(SiteLimit("www.news.example", 30)), "live.news.example")?.domain)
    }

    @Test fun aSettingsPageAboutThisAppOpensTheUnlockWall() {
        childPhone()
        event("com.android.settings", node(null, null, node("Oak Fledge"), node("Uninstall", "com.android.settings:id/button_uninstall")))
        assertEquals(ParentSettingsUnlockActivity::class.java.name, started()?.component?.className)
    }

    @Test fun spacedOutWordsOnScreenAlertTheParent() {
        childPhone()
        event("com.example.chat", node(null, null, node("hey"), node("n u d e s")), window = false)
        waitUntil("the alert reaches the parent") { alerts().isNotEmpty() }
        val alert = alerts().single()
        assertEquals("EXPLICIT", alert.tag)
        assertTrue(alert.reason, alert.reason.contains("'nudes'"))
        // A search for turning this app off names the app, and still reaches the parent.
        event("com.example.chat", node(null, null, node("how to disable oak fledge")), window = false)
        waitUntil("the bypass alert reaches the parent") { alerts().any { it.tag == "BYPASS" } }
    }

    /** The lock's window, once a spent daily total has put it over the phone. */
    private fun lockedPhone(): android.view.View {
        childPhone(UpdateGoalsPayload(daily_screen_time_limit_minutes = 60))
        usedToday("com.example.video", 61)
        fun windows() = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views
        waitUntil("the lock covers the phone") {
            event("com.example.video")
            windows().isNotEmpty()
        }
        return windows().single()
    }

    @Test fun aSpentDailyTotalLocksThePhoneAndTheLockCanAskForTime() {
        lockedPhone()
        assertNull(started())
        compose.onNodeWithText("Screen time is up").assertExists()
        compose.onNodeWithText("Ask for more time").performClick()
        compose.onNodeWithText("Ask for 30 min").performClick()
        waitUntil("the request reaches the parent") { alerts().isNotEmpty() }
        assertEquals("30 min", alerts().single { it.tag == "EXTENSION_REQUEST" }.raw_content)
    }

    @Test fun eachLockPanelReachesItsControlsAndWayBackOnASmallPhone() = eachLockPanelReachesItsControlsAndWayBack()

    @Config(qualifiers = "w360dp-h760dp")
    @Test fun eachLockPanelReachesItsControlsAndWayBackOnACommonPhone() = eachLockPanelReachesItsControlsAndWayBack()

    private fun eachLockPanelReachesItsControlsAndWayBack() {
        val lock = lockedPhone()
        // The service's heartbeat hands the phone this secret; the protected-settings wall never opens.
        val secret = runBlocking { backend.apiAs(parent).getParentCode(deviceId).secret }
        waitUntil("the heartbeat brings the secret") { PhoneLockStore.parentCodeSecret(app) == secret }
        fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
        fun shows(vararg texts: String) = texts.forEach { compose.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
        // The phone's Back key reaches only a window that takes keys.
        fun pressBack() {
            assertEquals(0, (lock.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            lock.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            lock.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            idle()
        }

        tap("Ask for more time")
        shows("15 min", "1 h", "Note for your parent (optional)", "Ask for 30 min", "Back")
        tap("Ask for 30 min")
        waitUntil("the ask is sent") { compose.onAllNodesWithText("Waiting for your parent", substring = true).fetchSemanticsNodes().isNotEmpty() }
        tap("Ask for more time")
        tap("Ask for 30 min")
        compose.onNodeWithText("You already asked", substring = true).assertExists()

        tap("I have the parent code")
        compose.onNodeWithText("You already asked", substring = true).assertDoesNotExist()
        shows("Type the 6-digit code shown in your parent's app.", "1", "9", "0", "⌫", "Back")
        pressBack()
        shows("Ask for more time", "Allowed apps", "Call", "I have the parent code")

        tap("I have the parent code")
        ParentCode.codeAt(secret)!!.forEach { tap(it.toString()) }
        shows("Code accepted. Unlock the phone for how long?", "15 min", "1 hour", "Rest of today", "Back")
        pressBack()

        tap("Allowed apps")
        // The list scrolls on its own; the panel around it fits.
        compose.onNodeWithText("Back").assertIsDisplayed()
        pressBack()
        shows("Allowed apps")
    }
}
