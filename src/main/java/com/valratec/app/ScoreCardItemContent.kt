/*
 * Renders the home dashboard's score card for the primary device: a bordered card whose colors
 * follow the system dark theme, holding a balance ring fed by the day's wellbeing response and
 * score. The ring's labels are derived from that response, and a remembered flag, set by the
 * ring's explain callback, shows or hides a score explainer dialog. That dialog's details action
 * forwards the device id and name to the analytics navigation callback.
 */
package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.DeviceResponse
import com.valratec.app.ui.components.DailyBalanceRing
import com.valratec.app.ui.components.ScoreExplainerDialog
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * The score is passed separately from primaryWb, and either may be null; a null score switches the
 * ring's insight text to a placeholder hint.
 */
@Composable
internal fun ScoreCardItemContent(
    primaryWb: DailyWellbeingResponse?,
    score: Int?,
    primaryDev: DeviceResponse,
    onNavigateToAnalytics: (String, String) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(26.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSystemInDarkTheme()) EnkrovaColors.inkCard else EnkrovaColors.white),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(0.8.dp, if (isSystemInDarkTheme()) EnkrovaColors.cardBorderDark else EnkrovaColors.cardBorder)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Home dashboard hero card. Tapping the score opens the score
            // explainer dialog.
            var showHomeScoreInfo by remember { mutableStateOf(false) }
            // Whether this result is null decides both the ring's insight text and whether the
            // leaf label appears.
            val homeCoaching = labelCoaching(primaryWb?.coaching_summary, primaryWb?.coaching_date)
            // Device name plus "TODAY SO FAR" while the score is still live,
            // "TODAY" otherwise.
            val homeCallLabel = "${primaryDev.name.uppercase()}${if (primaryWb?.score_is_live == true && score != null) " • TODAY SO FAR" else " • TODAY"}"
            // Coaching text takes priority; without it, a null score gives the hint, while a
            // present score leaves the insight null.
            val homeSubLabel = homeCoaching
                ?: if (score == null) "Today's score will appear after a little use. Tap the score to see what it's made of." else null
            // The leaf label is only shown alongside a coaching summary.
            val homeLeaf = if (homeCoaching != null) "THE OLD OAK · ${primaryDev.name.uppercase()}" else null
            DailyBalanceRing(
                score = score,
                subtitle = homeCallLabel,
                insightText = homeSubLabel,
                insightLabel = homeLeaf,
                onExplain = { showHomeScoreInfo = true }
            )
            // The flag is remembered within this card, so it starts false each time the card
            // enters composition.
            if (showHomeScoreInfo) {
                // With no wellbeing response, factors fall back to an empty list and isToday is
                // false, as it also is when score_is_live is null.
                ScoreExplainerDialog(
                    score = score,
                    factors = primaryWb?.score_factors ?: emptyList(),
                    subjectName = primaryDev.name,
                    isToday = primaryWb?.score_is_live == true,
                    onDismiss = { showHomeScoreInfo = false },
                    onSeeDetails = { onNavigateToAnalytics(primaryDev.id, primaryDev.name) }
                )
            }
        }
    }
}
