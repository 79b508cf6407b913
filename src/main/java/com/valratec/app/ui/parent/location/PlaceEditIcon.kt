/*
 * Draws an outlined edit icon tinted onSurfaceVariant, with a content description naming the place
 * so screen readers can tell rows apart.
 */
package com.valratec.app.ui.parent.location

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.valratec.app.network.Place

@Composable
internal fun PlaceEditIcon(place: Place) {
    Icon(Icons.Outlined.Edit, contentDescription = "Edit ${place.name}", tint = MaterialTheme.colorScheme.onSurfaceVariant)
}
