package com.valratec.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.ParentCode
import com.valratec.app.utils.ParentCodeUnlock
import com.valratec.app.utils.PhoneLock

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The on-screen content of the "Parent unlock" screen shown in front of protected settings.
 *
 * It tells the child the settings are parent-protected and waits for the parent to unlock
 * them remotely; the parent code can also be typed in place via [ParentCodeEntry].
 *
 * [onCodeUnlock] is told only once the parent code is accepted, with the chosen unlock option.
 */
@Composable
fun ParentUnlockContent(
    onDismiss: () -> Unit,
    onCodeUnlock: (PhoneLock.UnlockOption) -> Unit = {},
) {
    // Held only while this composable stays in composition. Switching to the code entry replaces
    // the whole waiting view, and the early return keeps both from drawing at once.
    var showCode by remember { mutableStateOf(false) }
    if (showCode) {
        // Cancelling removes ParentCodeEntry from composition, which drops its typed code and
        // accepted flag, so reopening it starts again from an empty field.
        ParentCodeEntry(onUnlock = onCodeUnlock, onCancel = { showCode = false })
        return
    }

    // SpaceBetween splits the screen into the message block at the top and the escape buttons at
    // the bottom.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.padding(top = 48.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // White mark in a clay-bordered tile.
            Surface(
                modifier = Modifier.size(68.dp),
                shape = RoundedCornerShape(22.dp),
                color = EnkrovaColors.ink2,
                border = BorderStroke(1.5.dp, EnkrovaColors.clay.copy(alpha = 0.5f)),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Canvas(modifier = Modifier.size(28.dp)) {
                        // This stroke width is in pixels, not dp, so the lines get thinner
                        // relative to the icon on denser screens.
                        val sw = 2.4f
                        val r = 9.dp.toPx()
                        val cx = size.width / 2f
                        // Twelve ticks, spaced 30 degrees apart, make a full 360-degree ring
                        // around the circle.
                        repeat(12) { index ->
                            val rad = index * 30f * (PI.toFloat() / 180f)
                            // Each tick runs from 10dp to 13dp out from the centre, just outside
                            // the 9dp ring drawn below.
                            val x1 = cx + 10.dp.toPx() * cos(rad)
                            // cx is used for the y centre too, which relies on the 28dp canvas
                            // being square.
                            val y1 = cx + 10.dp.toPx() * sin(rad)
                            val x2 = cx + 13.dp.toPx() * cos(rad)
                            val y2 = cx + 13.dp.toPx() * sin(rad)
                            drawLine(Color.White, Offset(x1, y1), Offset(x2, y2), strokeWidth = sw, cap = StrokeCap.Round)
                        }
                        drawCircle(Color.White, radius = r, center = Offset(cx, cx), style = Stroke(sw))
                        // A filled 2.4dp dot marks the centre, inside the stroked 9dp ring.
                        drawCircle(Color.White, radius = 2.4.dp.toPx(), center = Offset(cx, cx))
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            Text(
                "These settings are protected",
                style = MaterialTheme.typography.titleLarge,
                color = EnkrovaColors.stone,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "Ask your parent to open Maple Guardian, choose this phone and tap " +
                    "Unlock protection. It unlocks here within a few seconds.",
                modifier = Modifier.padding(horizontal = 8.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = EnkrovaColors.slate,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )

            Spacer(Modifier.height(28.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = EnkrovaColors.clay,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    "Waiting for your parent",
                    style = MaterialTheme.typography.bodyMedium,
                    color = EnkrovaColors.slate,
                )
            }
        }

        // Escape hatches, pinned to the bottom.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Switches to in-place code entry for when the remote unlock can't arrive, such as
            // when the phone is offline.
            TextButton(
                onClick = { showCode = true },
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) {
                Text("I have the parent code", color = EnkrovaColors.sand)
            }
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth().height(48.dp).padding(bottom = 4.dp),
            ) {
                Text("Go back", color = EnkrovaColors.slate)
            }
        }
    }
}

/** The parent's offline 6-digit code (see [ParentCodeUnlock]) instead of waiting for the signal. */
@Composable
private fun ParentCodeEntry(
    onUnlock: (PhoneLock.UnlockOption) -> Unit,
    onCancel: () -> Unit,
) {
    val context = LocalContext.current
    var code by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    // Once set it is never cleared within this composable. Only leaving composition, through
    // onCancel, returns to code entry.
    var accepted by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(48.dp))
        Text(
            if (accepted) "Code accepted" else "Parent code",
            style = MaterialTheme.typography.titleLarge,
            color = EnkrovaColors.stone,
            fontWeight = FontWeight.ExtraBold,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            if (accepted) "Unlock tamper protection for how long?"
            else "Type the 6-digit code shown in Maple Guardian. It works without internet.",
            style = MaterialTheme.typography.bodyLarge,
            color = EnkrovaColors.sand,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))

        if (accepted) {
            // One button per UnlockOption, in declaration order. The accepted state is never reset
            // here, so the choice buttons stay up until the caller acts on onUnlock.
            PhoneLock.UnlockOption.values().forEach { option ->
                Button(
                    onClick = { onUnlock(option) },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(999.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
                ) { Text(option.label, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.height(12.dp))
            }
        } else {
            OutlinedTextField(
                value = code,
                onValueChange = { value ->
                    code = value.filter { it.isDigit() }.take(ParentCode.DIGITS)
                    message = null
                    if (code.length == ParentCode.DIGITS) {
                        // The check runs only when exactly six digits are present, once for each
                        // edit that produces a full code.
                        val result = ParentCodeUnlock.check(context, code)
                        if (result == ParentCodeUnlock.Result.Ok) {
                            accepted = true
                        } else {
                            message = when (result) {
                                is ParentCodeUnlock.Result.Wrong ->
                                    "That code isn't right. ${result.triesLeft} ${if (result.triesLeft == 1) "try" else "tries"} left."
                                is ParentCodeUnlock.Result.LockedOut ->
                                    "Too many wrong codes. Try again in ${result.secondsLeft} s."
                                ParentCodeUnlock.Result.NoSecret ->
                                    "The parent code isn't on this phone yet. Connect to the internet once, then try again."
                                else -> message
                            }
                            // The field is emptied after every result that is not Ok, so the next
                            // six digits are checked as a fresh attempt.
                            if (!accepted) code = ""
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = EnkrovaColors.stone,
                    unfocusedTextColor = EnkrovaColors.stone,
                    focusedBorderColor = EnkrovaColors.clayLight,
                    unfocusedBorderColor = EnkrovaColors.cardBorderDark,
                ),
            )
            Spacer(Modifier.height(12.dp))
            Text(
                message ?: " ",
                style = MaterialTheme.typography.bodyMedium,
                color = EnkrovaColors.clayLight,
                textAlign = TextAlign.Center,
            )
        }

        // The weight takes all spare height, which pins "Go back" to the bottom of the screen.
        Spacer(Modifier.weight(1f))
        TextButton(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) { Text("Go back", color = EnkrovaColors.slate) }
    }
}
