/*
 * Draws one editable row for an app limit: the app name, a one-line summary of its daily minutes
 * and mode, a Reminder/Block pill and a remove button. The pill and button callbacks come from
 * onModeChange and removeAppLimit. Both receive the shared list state and this row's item. Both
 * are memoized with remember on that pair, so recomposition reuses them until the list state or
 * the item changes.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valratec.app.network.AppLimitItem
import com.valratec.app.network.isGoalMode
import com.valratec.app.ui.components.TwoOptionPill

@Composable
internal fun ParentGoalsAppLimitRowContent(
    appLimitsList: MutableState<List<AppLimitItem>>,
    appLimit: AppLimitItem
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives this column all width left over after the icon button, so long names and
        // the pill shrink instead of pushing the button off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    appLimit.app_name,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
                // For a 30-minute limit in goal mode this reads "30 min/day • reminder only";
                // otherwise the mode part reads "blocks when time's up". One line with an ellipsis
                // keeps the row height fixed.
                Text(
                    "${appLimit.limit_minutes} min/day • ${if (isGoalMode(appLimit.mode)) "reminder only" else "blocks when time's up"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // This is the same mode check as the summary text, so the pill selection and the
            // subtitle always agree.
            val isGoal = isGoalMode(appLimit.mode)
            // The "Reminder" option is the selected one while the limit is in goal mode
            TwoOptionPill(
                "Reminder",
                "Block",
                isGoal,
                remember(appLimitsList, appLimit) {
                    // The value built here is passed as the pill's callback. It is rebuilt only
                    // when one of the remember keys changes.
                    onModeChange(
                        appLimitsList = appLimitsList,
                        appLimit = appLimit
                    )
                },
                Modifier.fillMaxWidth()
            )
        }
        IconButton(
            onClick = remember(appLimitsList, appLimit) {
                // This click handler is keyed on the same two values as the pill callback.
                removeAppLimit(
                    appLimitsList = appLimitsList,
                    appLimit = appLimit
                )
            },
            content = SharedComposables.removeLimitIcon
        )
    }
}
