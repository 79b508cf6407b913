/*
 * Renders the top card of the parent analytics view for one device and one selected day. It shows
 * a score ring with a coaching line, the screen time total and, when a positive daily limit is
 * set, a remaining-time badge and a progress bar. Every input comes in through the constructor and
 * is read during composition. The caller calls the instance like a function inside a card's
 * column. The only state kept here is whether the score explainer dialog is open, and
 * selectedDayOffset, shared with the caller, is only read to pick labels and text.
 */
package com.valratec.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.ui.components.DailyBalanceRing
import com.valratec.app.ui.components.ScoreExplainerDialog
import com.valratec.app.ui.theme.EnkrovaColors
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Hero card body of the parent analytics screen: daily lift ring, screen time and daily limit progress. */
internal class ParentAnalyticsCardContent(
    private val dailyLiftScore: Int?,
    private val wellbeing: DailyWellbeingResponse?,
    private val deviceName: String,
    private val coachingText: String?,
    private val selectedCalendar: Calendar,
    private val dailyLimit: Int?,
    private val totalMins: Int,
    private val selectedDayOffset: MutableState<Int>,
    private val hours: Int,
    private val mins: Int,
) {
    /**
     * As an operator, an instance is called directly with the enclosing column scope, for example
     * content(this) inside a card, and it draws from the constructor values fixed when it was
     * built.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Kept with remember so the open flag survives recomposition. The ring's explain
            // action sets it, and the dialog's dismiss callback clears it.
            val showScoreInfo = remember { mutableStateOf(false) }
            // Comparing with true turns a missing wellbeing response or a null flag into false, so
            // the score counts as final unless the response marks it live.
            val scoreProvisional = wellbeing?.score_is_live == true
            val heroScore = dailyLiftScore
            if (showScoreInfo.value) {
                ScoreExplainerDialog(
                    heroScore,
                    wellbeing?.score_factors ?: emptyList(),
                    deviceName,
                    scoreProvisional,
                    { showScoreInfo.value = false },
                )
            }
            // The provisional label needs both a live response and an actual score. A live
            // response with no score still shows the plain label.
            val scoreLabel = when {
                scoreProvisional && heroScore != null -> "TODAY SO FAR"
                else -> "DAILY LIFT"
            }
            // Without coaching text, fall back to a short summary for the selected day
            val scoreCoaching = coachingText ?: if (selectedDayOffset.value == 0) {
                // The thresholds include their bounds: 75 or more reads as on track, 50 to 74 as
                // mixed, and 49 or lower as low.
                when {
                    heroScore == null -> "No score yet for today. It appears after a little use on $deviceName."
                    heroScore >= 75 -> "Habits on $deviceName are on track today."
                    heroScore >= 50 -> "Habits on $deviceName are mixed today."
                    else -> "$deviceName has low lift today."
                }
            } else {
                // Formats the selected day as a full month name and day number in US English,
                // whatever the device locale is. selectedCalendar is only read on this past-day
                // path.
                val day = SimpleDateFormat("MMMM d", Locale.US).format(selectedCalendar.time)
                if (heroScore == null) "No score was recorded on $day." else "Score recorded on $day."
            }
            // The caption appears only with supplied coaching text, never with the fallback
            // summaries built above.
            val treeCaption = if (coachingText != null) {
                "THE OLD OAK · ${deviceName.uppercase()}"
            } else {
                null
            }
            DailyBalanceRing(
                score = heroScore,
                subtitle = scoreLabel,
                insightText = scoreCoaching,
                insightLabel = treeCaption,
                onExplain = { showScoreInfo.value = true },
            )
            Spacer(Modifier.height(18.dp))

            // The colour follows the system dark setting directly rather than the app theme's
            // colour scheme.
            Divider(
                thickness = 0.8.dp,
                color = if (isSystemInDarkTheme()) EnkrovaColors.cardBorderDark else EnkrovaColors.cardBorder,
            )
            Spacer(Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    // Offsets above 1 get the generic label, since only today and yesterday have
                    // named forms.
                    val label = when (selectedDayOffset.value) {
                        0 -> "SCREEN TIME TODAY"
                        1 -> "SCREEN TIME YESTERDAY"
                        else -> "SCREEN TIME"
                    }
                    Text(
                        label,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 10.sp,
                            letterSpacing = 1.sp,
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(2.dp))
                    // The hours part is dropped when it is zero: 1 hour and 5 minutes shows as 1h
                    // 5m, and 42 minutes shows as 42m.
                    val timePrefix = if (hours > 0) "${hours}h " else ""
                    Text(
                        "${timePrefix}${mins}m",
                        style = MaterialTheme.typography.headlineMedium.copy(
                            fontWeight = FontWeight.ExtraBold,
                        ),
                        color = EnkrovaColors.clay,
                    )
                }
                // A null or non-positive limit hides the badge, and the same guard below hides the
                // bar. With a 120 minute limit, 90 minutes used leaves 30 and gets the good
                // colours. Exactly 120 used leaves 0, which already gets the alert colours because
                // the check is strictly greater than zero.
                if (dailyLimit != null && dailyLimit > 0) {
                    val remaining = dailyLimit - totalMins
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = if (remaining > 0) EnkrovaColors.good.copy(alpha = 0.12f)
                        else EnkrovaColors.alert.copy(alpha = 0.12f),
                    ) {
                        Text(
                            text = remainingLimitLabel(remaining),
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                            color = if (remaining > 0) EnkrovaColors.goodText else EnkrovaColors.alertText,
                            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                        )
                    }
                }
            }
            if (dailyLimit != null && dailyLimit > 0) {
                // The guard above keeps the divisor positive. Using 90 of 120 minutes gives 0.75
                // in clay. Using 150 gives 1.25, which is clamped to 1 and also turns the bar to
                // the alert colour.
                val pct = (totalMins.toFloat() / dailyLimit).coerceIn(0f, 1f)
                Spacer(Modifier.height(10.dp))
                // The very large corner radius rounds the 6 dp bar into a pill shape at any width.
                LinearProgressIndicator(
                    progress = pct,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(999.dp)),
                    color = if (pct >= 1f) EnkrovaColors.alert else EnkrovaColors.clay,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
        }
    }
}
