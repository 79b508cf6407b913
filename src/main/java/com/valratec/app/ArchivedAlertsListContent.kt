/*
 * Adds one card per archived alert to a lazy list. The card's badge wording and colors depend on
 * the alert's risk level, and the details are drawn by the archive card content.
 */
package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valratec.app.network.AlertResponse
import com.valratec.app.ui.theme.EnkrovaColors

internal class ArchivedAlertsListContent(
    private val archivedAlerts: List<AlertResponse>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keeps the first alert for each id, because the list uses ids as item keys and Compose
        // rejects duplicate keys.
        val items = archivedAlerts.distinctBy { it.id }
        scope.items(
            count = items.size,
            key = { index -> items[index].id }
        ) { index ->
            val alert = items[index]
            // Case is ignored, so "medium" becomes "MEDIUM" and shows "Worth a look" with caution
            // colors.
            val riskUpper = alert.risk_level.uppercase()
            // Only LOW and MEDIUM get their own styles. Any other value, including empty or
            // unknown levels, falls through to "Talk today" with alert colors.
            val (levelLabel, badgeBg, badgeTextColor) = when (riskUpper) {
                "LOW" -> Triple("Good day", EnkrovaColors.good.copy(alpha = 0.12f), EnkrovaColors.good)
                "MEDIUM" -> Triple("Worth a look", EnkrovaColors.caution.copy(alpha = 0.18f), EnkrovaColors.clayDeep)
                else -> Triple("Talk today", EnkrovaColors.alert.copy(alpha = 0.12f), EnkrovaColors.alert)
            }

            // The card uses a faint surface fill and a thin outline, so archived items look muted.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                )
            ) {
                // The badge choices made above are passed down, so the card content does not map
                // risk levels again.
                AlertArchiveDialogCardContent(
                    alert = alert,
                    badgeBg = badgeBg,
                    levelLabel = levelLabel,
                    badgeTextColor = badgeTextColor
                )
            }
        }
    }
}
