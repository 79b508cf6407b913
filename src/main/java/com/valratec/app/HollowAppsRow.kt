/*
 * Renders one fixed card row: a brand icon, a title and caption block, and a rounded badge whose
 * inner content comes from a shared lambda in SharedComposables. Calling invoke()
 * emits the whole row; it takes no parameters and holds no state, so every call draws the same
 * content.
 */
package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valratec.app.ui.theme.EnkrovaColors

object HollowAppsRow {
    // Row describing the protected app group, with a pill badge on the right
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, so contentDescription is null and accessibility services
            // skip it; the text beside it carries the meaning.
            Icon(
                painter = painterResource(R.drawable.ic_stat_brand),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = EnkrovaColors.sage
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column all the width left after the icon, spacer and
            // badge, so the badge stays at the right edge and long captions wrap instead of
            // pushing it out.
            Column(Modifier.weight(1f)) {
                Text(
                    "The Hollow",
                    color = EnkrovaColors.stone,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
                Text(
                    "Banking, password and health apps are never checked",
                    color = EnkrovaColors.sand.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // A 999.dp corner radius exceeds half of any realistic badge height, so the corners
            // clamp into a full pill shape.
            Surface(
                shape = RoundedCornerShape(999.dp),
                color = EnkrovaColors.clay.copy(alpha = 0.16f),
                border = BorderStroke(1.dp, EnkrovaColors.clay.copy(alpha = 0.35f)),
                content = SharedComposables.alwaysPrivatePill
            )
        }
    }
}
