/*
 * Shows a full-screen lock with a title and a reason, can send the parent a request for more time
 * over the network, and sends the user to the home screen on Back or Close. Callers outside the
 * activity use the companion's show(), which packs the texts into intent extras and throttles
 * repeat launches. onCreate reads those extras and builds the Compose UI. The activity's lifecycle
 * callbacks share the companion's isVisible and lastShownAt flags with the static show() and
 * isCovering() checks. A new intent for a running instance replaces the stored intent and
 * recreates the activity, so the screen reflects the latest extras.
 */
package com.valratec.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.valratec.app.di.NetworkEntryPoint
import com.valratec.app.network.InstantAlert
import com.valratec.app.ui.theme.EnkrovaTheme
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

/**
 * The "you've used your time" screen.
 *
 * Shows the given title and reason, optionally lets the child ask the parent
 * for 15 or 30 more minutes, and always offers a button back to the launcher.
 */
class BlockedActivity : ComponentActivity() {

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must run before recreate() because onCreate reads getIntent(); without it the
        // recreated screen would show the old title and reason. Recreating also drops the
        // remembered request status, so a fresh intent starts again with the buttons.
        setIntent(intent)
        // Rebuild the content with the new extras.
        recreate()
    }

    /**
     * isVisible is true only between onResume and onPause, so a paused lock behind another window
     * counts as not covering unless it was launched within the throttle windows.
     */
    override fun onResume() { super.onResume(); isVisible = true }
    override fun onPause() { isVisible = false; super.onPause() }

    /**
     * Back must never reveal the blocked app/feature. While this lock is
     * visible, consume Back and return to the launcher instead.
     */
    fun closeToHome() {
        // Starting the home screen is best-effort: any launch failure is swallowed and finish()
        // still runs, so the lock closes either way.
        try {
            startActivity(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {}
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is enabled from creation and tied to this activity's lifecycle, so every
        // Back press goes to closeToHome instead of the default pop.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = closeToHome()
        })
        // Missing extras fall back: the title to "Time's up", the reason to an empty line, the
        // target to "this" (giving "...minutes for this."), and asking for time to allowed.
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "Time's up"
        val reason = intent.getStringExtra(EXTRA_REASON).orEmpty()
        val target = intent.getStringExtra(EXTRA_TARGET) ?: "this"
        val canAskForTime = intent.getBooleanExtra(EXTRA_CAN_ASK, true)

        // The API client comes from the application-level Hilt component through an entry point,
        // not from field injection.
        val api = EntryPointAccessors
            .fromApplication(applicationContext, NetworkEntryPoint::class.java)
            .apiService()

        setContent {
            EnkrovaTheme {
                // remember keeps the status across recompositions only; it is lost when the
                // activity is recreated.
                var status by remember { mutableStateOf<String?>(null) } // null | "sending" | "sent" | "failed"
                val scope = rememberCoroutineScope()

                // Example: ask(30) with target "Games" sends a LOW EXTENSION_REQUEST alert with
                // the text "Asked for 30 more minutes for Games." and "30 min". Status switches to
                // "sending" before the coroutine starts, so the buttons vanish at once and can't
                // fire a second request while one is pending.
                fun ask(minutes: Int) {
                    status = "sending"
                    scope.launch {
                        // If the call returns normally, the status becomes "sent". Any thrown
                        // exception sets "failed", which brings the buttons back with an error
                        // line.
                        status = try {
                            api.sendInstantAlert(
                                InstantAlert(
                                    "LOW",
                                    "EXTENSION_REQUEST",
                                    "Asked for $minutes more minutes for $target.",
                                    "$minutes min",
                                )
                            )
                            "sent"
                        } catch (_: Exception) {
                            "failed"
                        }
                    }
                }

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background)
                        .padding(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.headlineSmall,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = reason,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(8.dp))

                        // null and "failed" share the else branch. Once a request is "sent" the
                        // buttons never return, so only one request can succeed per screen
                        // instance.
                        when (status) {
                            "sent" -> Text(
                                "Request sent. You'll get a notification as soon as " +
                                    "your parent answers.",
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center
                            )
                            "sending" -> CircularProgressIndicator()
                            else -> {
                                // Request buttons only when the caller allows asking for time.
                                if (canAskForTime) {
                                    if (status == "failed") {
                                        Text(
                                            "Couldn't send. Check your connection and try again.",
                                            color = MaterialTheme.colorScheme.error
                                        )
                                    }
                                    // A 999.dp corner radius is larger than half the button
                                    // height, so the button is drawn as a pill.
                                    Button(
                                        onClick = { ask(15) },
                                        modifier = Modifier.fillMaxWidth(),
                                        shape = RoundedCornerShape(999.dp)
                                    ) { Text("Ask for 15 more minutes") }
                                    OutlinedButton(
                                        onClick = { ask(30) },
                                        modifier = Modifier.fillMaxWidth(),
                                        shape = RoundedCornerShape(999.dp)
                                    ) { Text("Ask for 30 more minutes") }
                                }
                            }
                        }

                        // Close sits outside the status switch, so it shows in every state,
                        // including while a request is sending.
                        TextButton(onClick = { closeToHome() }) {
                            Text("Close")
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_REASON = "reason"
        private const val EXTRA_TARGET = "target"
        private const val EXTRA_CAN_ASK = "can_ask"

        @Volatile private var isVisible = false
        /** elapsedRealtime() of the last actual launch, used for throttling. */
        @Volatile private var lastShownAt = 0L

        /** True if the lock is on screen or was surfaced in the last 3 seconds. */
        fun isCovering(): Boolean =
            isVisible || SystemClock.elapsedRealtime() - lastShownAt < 3_000L

        /**
         * @param canAskForTime false hides the buttons that ask for more time.
         */
        fun show(
            context: Context,
            title: String,
            reason: String,
            target: String,
            canAskForTime: Boolean = true,
        ) {
            // Example: a launch at elapsedRealtime 10000 makes a call at 11000 return early (1000
            // < 1500). isCovering() stays true until 13000, twice as long as this throttle.
            val now = SystemClock.elapsedRealtime()
            // Already on screen, or we surfaced it moments ago → don't relaunch.
            if (isVisible || now - lastShownAt < 1_500L) return
            try {
                // FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context, such as a
                // service or the application context.
                context.startActivity(
                    Intent(context, BlockedActivity::class.java)
                        // Own task, kept out of Recents, reusing an instance already on top.
                        .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            )
                        .putExtra(EXTRA_TITLE, title)
                        .putExtra(EXTRA_REASON, reason)
                        .putExtra(EXTRA_TARGET, target)
                        .putExtra(EXTRA_CAN_ASK, canAskForTime)
                )
                // The timestamp is set only after startActivity returns without throwing, and it
                // uses the time read before the launch.
                lastShownAt = now
            } catch (_: Exception) {
                // Don't update lastShownAt, so a retry isn't throttled away.
            }
        }
    }
}
