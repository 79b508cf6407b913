/*
 * Draws the lock from a LockUiModel and sends each tap to a LockActions. A fixed header of title,
 * subtitle and any notice comes first, then the panel picked by model.panel, then a Back button on
 * every panel but the main one. The screen only reads the model, except that the Ask panel's chips
 * and note field write to it directly. Everything is drawn in the dark theme on the ink
 * background.
 */
package com.valratec.app.ui.lock

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.ui.theme.EnkrovaTheme
import com.valratec.app.utils.ParentCode
import com.valratec.app.utils.PhoneLock

/**
 * The whole-phone lock: why the phone is locked, and the ways out that stay open (ask for more
 * time, the allowed apps, a call, the parent code). [top] and [bottom] keep the content clear of
 * the status and navigation bars the window covers.
 */
@Composable
fun PhoneLockScreen(model: LockUiModel, actions: LockActions, top: Dp, bottom: Dp) {
    // Remembered at screen level, so the scroll position survives recomposition and panel changes.
    val scroll = rememberScrollState()
    EnkrovaTheme(darkTheme = true) {
        Column(
            // A small screen scrolls to the lower controls and Back; the apps list scrolls itself.
            modifier = Modifier.fillMaxSize().background(EnkrovaColors.ink)
                .then(if (model.panel == LockPanel.APPS) Modifier else Modifier.verticalScroll(scroll))
                .padding(start = 24.dp, end = 24.dp, top = top + 24.dp, bottom = bottom + 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Spacer(Modifier.height(24.dp))
            Text(model.title, style = MaterialTheme.typography.headlineSmall, color = EnkrovaColors.stone,
                fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
            Text(model.subtitle, style = MaterialTheme.typography.bodyLarge, color = EnkrovaColors.sand,
                textAlign = TextAlign.Center)
            // A notice shows above whichever panel is open, such as the "You already asked" text
            // set by onAskSend.
            model.notice?.let { Text(it, color = EnkrovaColors.clayLight, textAlign = TextAlign.Center) }
            Spacer(Modifier.height(12.dp))

            when (model.panel) {
                LockPanel.MAIN -> {
                    // waitingMinutes is set only by a successful send in onAskSend; while it is 0
                    // this line is hidden.
                    if (model.waitingMinutes > 0) {
                        Text("You asked for ${model.waitingMinutes} more minutes. Waiting for your parent.",
                            color = EnkrovaColors.sand, textAlign = TextAlign.Center)
                    }
                    LockButton("Ask for more time", actions::onAskOpen)
                    LockButton("Allowed apps", actions::onAppsOpen)
                    LockButton("Call", actions::onCall)
                    TextButton(onClick = actions::onCodeOpen) { Text("I have the parent code", color = EnkrovaColors.sand) }
                }
                LockPanel.ASK -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each chip writes askMinutes directly, and the chip equal to it shows as
                        // selected; if askMinutes matches none of REQUEST_MINUTES, no chip is
                        // selected.
                        PhoneLock.REQUEST_MINUTES.forEach { minutes ->
                            FilterChip(
                                selected = model.askMinutes == minutes,
                                onClick = { model.askMinutes = minutes },
                                label = { Text(PhoneLock.durationText(minutes)) },
                            )
                        }
                    }
                    // The note is written straight into the model on each keystroke and read again
                    // when onAskSend builds the request.
                    OutlinedTextField(
                        value = model.askNote,
                        onValueChange = { model.askNote = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Note for your parent (optional)") },
                    )
                    // While SENDING, the spinner takes the place of the send button, so no second
                    // request can start from here until the first one ends.
                    when (model.askStatus) {
                        AskStatus.SENDING -> CircularProgressIndicator(color = EnkrovaColors.clay)
                        else -> {
                            // An OFFLINE or FAILED message sits above the send button, which stays
                            // visible so the child can retry at once.
                            if (model.askStatus == AskStatus.OFFLINE) {
                                Text("You're offline. Connect to the internet and try again.", color = EnkrovaColors.clayLight)
                            }
                            if (model.askStatus == AskStatus.FAILED) {
                                Text("Couldn't send. Try again.", color = EnkrovaColors.clayLight)
                            }
                            LockButton("Ask for ${PhoneLock.durationText(model.askMinutes)}", actions::onAskSend)
                        }
                    }
                }
                LockPanel.APPS -> {
                    // The spinner and the empty-list message never show together; the list below
                    // is composed either way and is simply empty while loading.
                    if (model.appsLoading) CircularProgressIndicator(color = EnkrovaColors.clay)
                    else if (model.apps.isEmpty()) Text("No apps are allowed right now.", color = EnkrovaColors.sand)
                    // weight(1f) gives the list a bounded height, which a LazyColumn needs; this
                    // is why the outer column isn't made scrollable on this panel.
                    LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keyed by package name, which allowedApps makes unique with distinctBy.
                        items(model.apps, key = { it.packageName }) { app ->
                            TextButton(onClick = { actions.onLaunchApp(app) }, modifier = Modifier.fillMaxWidth()) {
                                // An app without an icon skips the image but keeps the spacer, and
                                // the label's weight lets it fill the rest of the row.
                                app.icon?.let { Image(it, contentDescription = null, modifier = Modifier.size(32.dp)) }
                                Spacer(Modifier.size(12.dp))
                                Text(app.label, color = EnkrovaColors.stone, modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
                LockPanel.CODE -> {
                    // The first match wins: no secret, then an active lockout, then the last error
                    // or the prompt. With a secret and lockoutSeconds = 30 it reads "Try again in
                    // 30 s."
                    Text(
                        when {
                            !model.hasSecret -> "The parent code isn't on this phone yet. Connect to the internet once, then try again."
                            model.lockoutSeconds > 0 -> "Too many wrong codes. Try again in ${model.lockoutSeconds} s."
                            else -> model.codeError ?: "Type the 6-digit code shown in your parent's app."
                        },
                        color = EnkrovaColors.sand, textAlign = TextAlign.Center,
                    )
                    // One filled dot per typed digit and a hollow one for each digit still missing
                    // up to ParentCode.DIGITS; after two digits it shows "●●" followed by DIGITS −
                    // 2 hollow dots.
                    Text("●".repeat(model.code.length) + "○".repeat(ParentCode.DIGITS - model.code.length),
                        style = MaterialTheme.typography.headlineSmall, color = EnkrovaColors.stone)
                    // Each string is one keypad row. '<' stands for delete and is shown as ⌫, so
                    // the last row holds only delete and 0.
                    listOf("123", "456", "789", "<0").forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            row.forEach { key ->
                                TextButton(
                                    onClick = { if (key == '<') actions.onCodeDelete() else actions.onCodeDigit(key) },
                                    modifier = Modifier.size(72.dp),
                                ) { Text(if (key == '<') "⌫" else key.toString(), style = MaterialTheme.typography.headlineSmall, color = EnkrovaColors.stone) }
                            }
                        }
                    }
                }
                LockPanel.CODE_DURATION -> {
                    Text("Code accepted. Unlock the phone for how long?", color = EnkrovaColors.sand)
                    // One button per UnlockOption, in declaration order, each labelled with that
                    // option's label.
                    PhoneLock.UnlockOption.values().forEach { option ->
                        LockButton(option.label) { actions.onUnlockChosen(option) }
                    }
                }
            }

            // Back is hidden on the main panel, where onBack would return without doing anything.
            if (model.panel != LockPanel.MAIN) {
                // The weighted spacer takes whatever spare height the column has, pushing Back
                // below the panel's content.
                Spacer(Modifier.weight(1f))
                TextButton(onClick = actions::onBack) { Text("Back", color = EnkrovaColors.slate) }
            }
        }
    }
}
