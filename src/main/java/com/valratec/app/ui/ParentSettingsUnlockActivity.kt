package com.valratec.app.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.valratec.app.di.NetworkEntryPoint
import com.valratec.app.network.InstantAlert
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.ui.theme.EnkrovaTheme
import com.valratec.app.utils.Heartbeat
import com.valratec.app.utils.ParentCodeUnlock
import com.valratec.app.utils.PhoneLock
import com.valratec.app.utils.SettingsGuardManager
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The child-facing "ask your parent" wall shown while protected settings are guarded.
 *
 * It closes only once a parent's temporary unlock is active or enforcement no
 * longer applies. While it is shown it sends a heartbeat every 4 s; leaving it
 * with BACK is reported to the parent as a tamper attempt.
 */
class ParentSettingsUnlockActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing to guard: close right away.
        if (SettingsGuardManager.isTemporaryUnlockActive() || !SettingsGuardManager.canEnforce(this)) {
            // Returns so the back callback, the UI and the heartbeat loop are never set up.
            finish()
            return
        }

        // BACK counts as a tamper attempt.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                leave()
            }
        })

        setContent {
            EnkrovaTheme(darkTheme = false) {
                Surface(modifier = Modifier.fillMaxSize(), color = EnkrovaColors.ink) {
                    ParentUnlockContent(
                        onDismiss = remember(this) { { leave() } },
                        onCodeUnlock = remember(this) {
                            { option: PhoneLock.UnlockOption ->
                                ParentCodeUnlock.apply(this, option, phoneLock = false)
                            }
                        }
                    )
                }
            }
        }

        // Every 4 s report the protection posture, and close once a parent
        // unlock is active or enforcement no longer applies.
        lifecycleScope.launch {
            val appContext = applicationContext
            val entryPoint = EntryPointAccessors.fromApplication(
                appContext,
                NetworkEntryPoint::class.java
            )
            val apiService = entryPoint.apiService()
            // Ends when lifecycleScope is cancelled on destroy, so heartbeats stop once the wall
            // is gone.
            while (isActive) {
                if (SettingsGuardManager.isTemporaryUnlockActive()) {
                    // Rounds up so a partial minute counts as a whole one: 61 s gives (61 + 59) /
                    // 60 = 2, 60 s gives 1, and 0 s gives 0.
                    val minutes = (SettingsGuardManager.getRemainingUnlockSeconds() + 59) / 60
                    Toast.makeText(
                        this@ParentSettingsUnlockActivity,
                        "Your parent unlocked protection for $minutes minutes",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                    return@launch
                }
                // The status checks and the network call run on the IO dispatcher. The loop then
                // resumes on lifecycleScope's main dispatcher, so Toast and finish() run on the
                // main thread.
                withContext(Dispatchers.IO) {
                    try {
                        val ctx = applicationContext
                        Heartbeat.send(ctx, apiService)
                        // Online again: an unlock made with the parent code offline is reported now.
                        ParentCodeUnlock.flushPending(ctx)
                    } catch (e: Exception) {
                        // Best-effort; failures are ignored.
                    }
                }
                // Checked only after a heartbeat, so at least one posture report goes out on each
                // pass before the wall closes.
                if (!SettingsGuardManager.canEnforce(this@ParentSettingsUnlockActivity)) {
                    // Enforcement no longer applies.
                    break
                }
                delay(4000L)
            }
            // Reached only through the break above. The unlock path calls finish() itself and
            // returns before this line.
            finish()
        }
    }

    /**
     * Reports the exit as a tamper attempt, sends the child to the home screen
     * and closes the wall.
     */
    fun leave() {
        // Fires before the activity closes; the alert does not wait for the home screen to start.
        sendTamperAlert()
        try {
            startActivity(
                Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (t: Exception) {
            // Nothing to start — finish() below is still the safe fallback.
        }
        finish()
    }

    private fun sendTamperAlert() {
        // Runs in its own scope rather than lifecycleScope, because leave() calls finish() right
        // after this. lifecycleScope is cancelled when the activity is destroyed, which could drop
        // the alert before it is sent.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val ctx = applicationContext
                val ep = EntryPointAccessors.fromApplication(ctx, NetworkEntryPoint::class.java)
                ep.apiService().sendInstantAlert(
                    InstantAlert(
                        alert_level = "HIGH",
                        category = "TAMPER_ATTEMPT",
                        recommendation = "Someone tried to open protected settings " +
                            "(Device Admin, Accessibility or uninstall) without a parent's unlock."
                    )
                )
            } catch (e: Exception) {
                // ignore
            }
        }
    }
}
