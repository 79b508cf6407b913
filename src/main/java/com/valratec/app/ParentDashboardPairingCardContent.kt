/*
 * Renders the pairing card as one lazy-list item, choosing its content from the shared pairingCode
 * state. While no code exists it shows the consent card, and otherwise it shows the pairing-code
 * card. All three state holders are passed to the inner composables, so changes made there
 * recompose this item.
 */
package com.valratec.app

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Pairing card item: consent prompt while no pairing code exists, otherwise the pairing-code card.
 */
class ParentDashboardPairingCardContent(
    private val pairingCode: MutableState<String?>,
    private val showParentConsentDialog: MutableState<Boolean>,
    private val isGeneratingCode: MutableState<Boolean>,
    private val context: Context,
) {
    /**
     * The scope parameter is received but not read; only the captured state holders decide what is
     * drawn.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading pairingCode.value here subscribes this item to it, so setting a code swaps the
        // card without other triggers.
        if (pairingCode.value == null) {
            // The consent card keeps a flat look, with zero elevation and a 20dp corner, unlike
            // the code card below.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                shape = RoundedCornerShape(20.dp),
                elevation = CardDefaults.cardElevation(0.dp),
            ) {
                // Gets the dialog and generating flags so the consent step can open the dialog and
                // show progress.
                ParentDashboardConsentContent(showParentConsentDialog, isGeneratingCode)
            }
        } else {
            // The code card keeps the default elevation and uses a larger 24dp corner.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                shape = RoundedCornerShape(24.dp),
            ) {
                // Gets pairingCode itself as well as the flags, so it can change or clear the
                // code; clearing it sends this item back to the consent branch.
                ParentDashboardPairingCodeContent(
                    pairingCode = pairingCode,
                    showParentConsentDialog = showParentConsentDialog,
                    context = context,
                    isGeneratingCode = isGeneratingCode,
                )
            }
        }
    }
}
