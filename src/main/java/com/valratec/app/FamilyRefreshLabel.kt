package com.valratec.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The retry button's label, which says so while the family is loading again. */
@Composable
fun RowScope.FamilyRefreshLabel(isRefreshing: MutableState<Boolean>) {
    Text(if (isRefreshing.value) "Trying again…" else "Try again")
}
