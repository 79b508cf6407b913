package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.theme.EnkrovaColors

/** A pill holding one option's label in the request dialogs; the selected one is outlined in clay. */
@Composable
fun ChoiceChip(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    fill: Color = Color.Transparent,
    label: @Composable () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(999.dp),
        color = fill,
        border = BorderStroke(1.dp, if (selected) EnkrovaColors.clay else EnkrovaColors.cardBorder),
        content = label,
    )
}
