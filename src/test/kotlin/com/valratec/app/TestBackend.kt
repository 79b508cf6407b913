package com.valratec.app

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.valratec.app.network.ApiService
import com.valratec.app.network.AuthPayload
import com.valratec.app.network.PairPayload
import com.valratec.app.di.SessionEvents
import com.valratec.app.services.AccountabilityAccessibilityService
import com.valratec.app.services.ValraTecMessagingService
import com.valratec.app.services.location.LocationSharing
import com.valratec.app.ui.BlockedActivity
import com.valratec.app.utils.PhoneLockStore
import com.valratec.app.utils.PrivacyBreak
import com.valratec.app.utils.ScreenCheckHealth
import com.valratec.app.utils.SettingsGuardManager
import com.valratec.app.utils.TokenManager
import com.valratec.stub.BackendStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicLong
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's UI under test. With [onMainThread], effects resume on the main thread, as on a phone,
 * not on the network thread that answered a call: a screen that navigates after a call (sign-out)
 * needs it, or navigating there crashes. Without it, the rule's own dispatcher keeps the test in
 * step with every effect.
 */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule(onMainThread: Boolean = false) =
    if (onMainThread) createEmptyComposeRule(Dispatchers.Main) else createEmptyComposeRule()

/** Waits for work on the network threads to land, running what they post to the main thread. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting until $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The system connects the service, as it does once the child has switched it on. */
fun AccessibilityService.systemConnects() {
    AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(this)
}

/** The child switched the service on and the system connects it. */
fun serviceConnects(): AccountabilityAccessibilityService {
    val app = ApplicationProvider.getApplicationContext<Context>()
    val service = ComponentName(app, AccountabilityAccessibilityService::class.java).flattenToString()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service)
    return Robolectric.setupService(AccountabilityAccessibilityService::class.java).apply { systemConnects() }
}

/**
 * The stand-in server for one test, with the app's server setting pointing at it, and the other
 * side of the family (a parent's or a child's phone) reachable through the app's own ApiService.
 */
class TestBackend : ExternalResource() {
    val stub = BackendStub()
    val tokens get() = TokenManager(ApplicationProvider.getApplicationContext())

    override fun before() {
        freshProcess()
        // A phone that is tapped is in touch mode, where buttons take no focus. Robolectric starts
        // windows out of it (keyboard mode), and Compose's test taps don't change that: focus
        // then jumps to a button and scrolls it into view while a screen is still filling in.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        stub.start()
        tokens.saveServerUrl(stub.url)
    }

    /**
     * A phone starts the app in a new process, but Robolectric keeps one class loader for the whole
     * run: the app's process-wide state is set back to what a new process starts with.
     */
    private fun freshProcess() {
        fun static(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
        SettingsGuardManager.revokeTemporaryUnlock()
        (static(SettingsGuardManager::class.java, "lastUnlockPromptTime").get(null) as AtomicLong).set(0L)
        static(SettingsGuardManager::class.java, "pairedCheckedAt").setLong(null, 0L)
        static(PrivacyBreak::class.java, "loaded").setBoolean(null, false)
        static(PhoneLockStore::class.java, "unlockLoaded").setBoolean(null, false)
        static(BlockedActivity::class.java, "lastShownAt").setLong(null, 0L)
        static(AccountabilityAccessibilityService::class.java, "connected").setBoolean(null, false)
        static(ScreenCheckHealth::class.java, "failuresInARow").setInt(null, 0)
        (static(ValraTecMessagingService::class.java, "recentlyShown").get(null) as MutableMap<*, *>).clear()
        SessionEvents.reset()
        LocationSharing.motion = null
    }

    override fun after() = stub.stop()

    /** The API as another phone signed in with [token] sees it. */
    fun apiAs(token: String?): ApiService {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            if (token != null) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }.build()
        return Retrofit.Builder().baseUrl(stub.url).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApiService::class.java)
    }

    /** A parent account; returns its token. */
    fun registerParent(email: String = "parent@example.org", password: String = "secret-pass"): String =
        runBlocking { apiAs(null).register(AuthPayload(email, password)).token }

    /** A child phone paired to [parentToken]'s family; returns the device's token. */
    fun pairChild(parentToken: String, name: String): String = runBlocking {
        val code = apiAs(parentToken).generateCode().code
        apiAs(null).pairDevice(PairPayload(code, name)).token
    }

    /** This phone signed in as the parent with [token]. */
    fun signInHereAsParent(token: String, email: String = "parent@example.org") {
        tokens.saveToken(token)
        tokens.saveRole("parent")
        tokens.saveParentEmail(email)
    }

    /** This phone paired as a child with [token]; [onboarded] skips onboarding. */
    fun signInHereAsChild(token: String, onboarded: Boolean = true) {
        tokens.saveToken(token)
        tokens.saveRole("child")
        tokens.setOnboardingCompleted(onboarded)
    }
}
