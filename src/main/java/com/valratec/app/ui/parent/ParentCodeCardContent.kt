/*
 * Renders the parent code card's body from state holders that the caller owns and passes in. The
 * card reads them and writes only to loadAttempt, which its retry buttons increment. On every
 * recomposition it derives the code from the secret and the current time, so a new value of now
 * refreshes the code, the ring and the label together. It picks one of four states in a fixed
 * order: a code, then a load error, then a secret that yields no code, and otherwise loading.
 */
package com.valratec.app.ui.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.ParentCode

/**
 * Body of the parent code card: the current code for the linked device, large
 * and centred, with its countdown ring, or the error/retry and loading states.
 */
private class ParentCodeCardContent(
    private val deviceName: String,
    private val loadAttempt: MutableState<Int>,
    val secret: MutableState<String?>,
    val now: MutableLongState,
    val loadError: MutableState<String?>,
) {
    /**
     * Declared as invoke on ColumnScope, so a caller inside a Column can call the instance like a
     * function. The body never uses the receiver.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Code for $deviceName's phone",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The code is null when no secret is loaded yet, and also when ParentCode.codeAt
            // returns null for a secret that is present.
            val code = secret.value?.let { ParentCode.codeAt(it, now.longValue) }
            // The order of branches matters: a readable code is shown even if loadError is also
            // set, so an old error never hides a valid code.
            if (code != null) {
                // Large, monospaced and grouped so the code is easy to read out.
                Text(
                    groupParentCode(code),
                    fontSize = 44.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 4.sp,
                    fontFamily = FontFamily.Monospace,
                    color = MaterialTheme.colorScheme.onSurface,
                    // Accessibility semantics for the code.
                    modifier = Modifier.semantics { parentCodeDescription(code) },
                )
                // This uses the same now as codeAt above, so the countdown and the code it belongs
                // to stay in step.
                val secondsLeft = ParentCode.secondsLeft(now.longValue)
                // Countdown ring: share of the 300-second window still left.
                val draining = secondsLeft.toFloat() / ParentCode.PERIOD_SECONDS
                Box(contentAlignment = Alignment.Center) {
                    // The ring empties as time passes. With 150 seconds left of a 300-second
                    // period, progress is 0.5. At 30 seconds or less, the colour switches to
                    // caution.
                    CircularProgressIndicator(
                        progress = draining,
                        modifier = Modifier.size(56.dp),
                        color = if (secondsLeft <= 30) EnkrovaColors.caution else EnkrovaColors.clay,
                        trackColor = MaterialTheme.colorScheme.surfaceVariant,
                        strokeWidth = 5.dp,
                    )
                }
                // Minutes come from integer division and the seconds are padded to two digits. For
                // example, 125 seconds gives "Changes in 2:05" and 9 seconds gives "0:09".
                val remainingLabel = "Changes in ${secondsLeft / 60}:${(secondsLeft % 60).toString().padStart(2, '0')}"
                Text(
                    remainingLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                )
            } else if (loadError.value != null) {
                Text(
                    "Couldn't get the code",
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.error,
                )
                // loadError is read again from a MutableState, which the compiler cannot
                // smart-cast to non-null, so the fallback is needed even inside this branch.
                Text(
                    (loadError.value ?: "") + " Connect once to get it; after that it works offline too.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                // Retrying only increments the shared counter; whatever observes loadAttempt
                // carries out the reload.
                Button(
                    onClick = { loadAttempt.value++ },
                    shape = RoundedCornerShape(999.dp),
                ) { RetryButtonLabel() }
            } else if (secret.value != null) {
                // Reached when a secret is loaded but codeAt returns null for it, so there is
                // nothing to show even though loading succeeded.
                Text(
                    "This code can't be shown right now. Please try again.",
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                )
                Button(
                    onClick = { loadAttempt.value++ },
                    shape = RoundedCornerShape(999.dp),
                ) { RetryButtonLabel() }
            } else {
                // Loading is shown only when there is no code, no error and no secret.
                CircularProgressIndicator(modifier = Modifier.size(28.dp), color = EnkrovaColors.clay)
                Text(
                    "Getting the code…",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
