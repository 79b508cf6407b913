/*
 * Shows a parent code for one device with a live countdown, and keeps that code up to date from
 * the server. ParentCodeScreen first seeds the secret from ParentCodeStore. A LaunchedEffect keyed
 * on the device and an attempt counter then fetches the secret through ApiService and writes any
 * non-blank result to both the store and the state. A second effect refreshes a clock value every
 * second, and each tick recomposes the card, which derives the code, the seconds left and the ring
 * progress from the secret and that clock through ParentCode. The Refresh button increments the
 * attempt counter, which restarts the fetch.
 */
package com.valratec.app.ui.parent

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valratec.app.network.ApiService
import com.valratec.app.utils.ParentCode
import com.valratec.app.utils.friendlyError

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

/** Groups a raw code for readability: 328492 → "328 492". */
fun groupParentCode(code: String): String =
    if (code.length == ParentCode.DIGITS) "${code.substring(0, 3)} ${code.substring(3)}" else code

/**
 * Full-screen composable for one device. deviceId is the key for both the cached secret and the
 * server fetch, deviceName is only shown in text, and onBack is called from the top bar's back
 * arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParentCodeScreen(
    deviceId: String,
    deviceName: String,
    apiService: ApiService,
    onBack: () -> Unit
) {
    // The context is needed only for ParentCodeStore reads and writes.
    val context = LocalContext.current
    // Seed from the local cache so a code shows instantly; the API refresh below
    // replaces it when the server returns a code.
    var secret by remember(deviceId) { mutableStateOf(ParentCodeStore.get(context, deviceId)) }
    // Holds a user-facing error message, and only while no secret is known. A non-null value
    // switches the code line to a dash and the status line to a failure message.
    var loadError by remember { mutableStateOf<String?>(null) }
    // Exists only as a LaunchedEffect key. Each increment from Refresh cancels any running fetch
    // and starts a new one.
    var loadAttempt by remember { mutableStateOf(0) }
    // Wall-clock milliseconds, rewritten by the ticker below. Every derived value in the card
    // reads it, so each write recomposes the countdown.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }

    // Runs on first composition and again whenever deviceId or loadAttempt changes. A restart
    // cancels the previous run, which then leaves through the CancellationException branch.
    LaunchedEffect(deviceId, loadAttempt) {
        // Clears the error at the start of each attempt, so a retry with no cached code goes back
        // to the dotted placeholder while it waits.
        loadError = null
        try {
            val res = apiService.getParentCode(deviceId)
            // A blank secret from the server is ignored. The cached code stays shown; with none
            // cached, it shows as a failed load.
            if (res.secret.isBlank()) {
                if (secret == null) loadError = "The server sent no code."
            } else {
                ParentCodeStore.put(context, deviceId, res.secret)
                secret = res.secret
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling a superseded or departed fetch is not reported as a load
            // failure by the generic catch below.
            throw e
        } catch (e: Exception) {
            // Surface only if nothing is cached; otherwise keep the cached code shown.
            if (secret == null) loadError = friendlyError(e)
        }
    }

    // Tick the clock once a second to drive the countdown.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled, at the suspension point in delay, once
        // the screen leaves composition. The one-second sleep is not aligned to second boundaries,
        // so the display can lag the true time by up to a second.
        while (true) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text(deviceName, style = MaterialTheme.typography.titleMedium) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
            ) {
                // Recomputed on every tick from the secret and the current clock. It stays null
                // while no secret is known, whether loading or failed.
                val code = secret?.let { ParentCode.codeAt(it, now) }
                // Depends only on the clock and not on the secret, so the ring and the seconds
                // label keep counting even before any code has loaded.
                val remaining = ParentCode.secondsLeft(now)
                // Fraction of the current period still left, which drives the ring. For example, if
                // the period is 300s and 120s remain, progress is 0.4.
                val progress = remaining / ParentCode.PERIOD_SECONDS.toFloat()

                // Urgency cue: switch to the tertiary accent in the final 10s so the eye is
                // drawn to the moment the code is about to change.
                val expiringSoon = remaining <= 10
                // This colour is shared by the seconds label, the expiring-soon status text and
                // the code itself. Because the check is inclusive, at exactly 10s left all three
                // switch to tertiary.
                val timeColor = if (expiringSoon) MaterialTheme.colorScheme.tertiary
                                else MaterialTheme.colorScheme.primary
                // The displayed code line: the 6-digit code, a loading mark, or an error.
                val codeText = when {
                    // A known code takes precedence, so a stale error could never hide a code that
                    // is available.
                    code != null -> groupParentCode(code)
                    // A dash means the load failed with nothing cached. The dotted fallback below
                    // means a fetch is still pending with nothing cached.
                    loadError != null -> "—"
                    else -> "••• •••"
                }

                Column(
                    modifier = Modifier.padding(vertical = 26.dp, horizontal = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        "TEMPORARY PARENT CODE",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        "Stops, focus and limits on “$deviceName” from this device.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(vertical = 6.dp)
                    )

                    Spacer(Modifier.height(10.dp))
                    // Receives the fraction of the period still left and the urgency colour, and
                    // shows the remaining seconds in its centre.
                    TimeRing(progress = progress, color = timeColor) {
                        Text(
                            "${remaining}s",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold,
                            color = timeColor
                        )
                    }
                    // The error message takes precedence over the countdown message. For example,
                    // with 7s left and no error, this reads "Changes in 7s".
                    Text(
                        when {
                            loadError != null -> "Couldn't load the code."
                            expiringSoon -> "Changes in ${remaining}s"
                            else -> "Changes every 5 min"
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = if (expiringSoon) timeColor else MaterialTheme.colorScheme.onSurfaceVariant
                    )

                    Spacer(Modifier.height(14.dp))
                    Text(
                        codeText,
                        style = MaterialTheme.typography.displaySmall,
                        fontWeight = FontWeight.Bold,
                        color = timeColor
                    )

                    Spacer(Modifier.height(14.dp))
                    // Re-fetches only the secret. The displayed code already changes on its own
                    // every period because it is derived locally from the clock.
                    TextButton(
                        onClick = { loadAttempt++ },
                        modifier = Modifier.semantics {
                            contentDescription = "Refresh the parent code from the server"
                        }
                    ) {
                        // The icon has no description of its own because the semantics on the
                        // enclosing button already describe the action.
                        Icon(Icons.Filled.Refresh, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.width(6.dp))
                        Text("Refresh", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Text(
                        "Anyone who enters this code on “$deviceName” can change limits.\nOthers only see view-only, so give it only to trusted people, and change it often.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // A static card with entry instructions, which depends on no state except the device
            // name.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
            ) {
                Column(Modifier.padding(14.dp)) {
                    Text(
                        "HOW TO USE",
                        style = MaterialTheme.typography.labelSmall
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "1. On “$deviceName”, open Settings.\n" +
                            "2. Tap “Enter parent code”.\n" +
                            "3. Type the 6-digit code above.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // Bottom breathing room, so the last card is not flush with the edge when the column
            // is scrolled fully.
            Spacer(Modifier.height(20.dp))
        }
    }
}
