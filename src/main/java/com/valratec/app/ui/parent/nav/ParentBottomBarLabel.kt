package com.valratec.app.ui.parent.nav

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ParentBottomBarLabel(tab: ParentTab) {
    Text(tab.label)
}
