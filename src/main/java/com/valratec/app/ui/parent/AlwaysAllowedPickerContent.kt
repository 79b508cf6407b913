/*
 * Renders one row per app into a lazy list and lets the user toggle each app's package name in a
 * shared set of picked names. Rows read `picked` while composing, and both the row click and the
 * checkbox write a new set back, so every row redraws from the same state. Because the class is a
 * function of `LazyListScope`, an instance can be passed directly as a lazy list's content block.
 */
package com.valratec.app.ui.parent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valratec.app.AppIconView
import com.valratec.app.network.AllowedApp

private class AlwaysAllowedPickerContent(
    private val shown: List<AllowedApp>,
    private val picked: MutableState<Set<String>>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Package names are the item keys, so `shown` must not repeat one; otherwise the lazy list
        // rejects the duplicate key.
        scope.items(shown, key = { it.package_name }) { app ->
            val checked = picked.value.contains(app.package_name)
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        // A fresh set is assigned rather than edited in place, because only a new
                        // value in the state triggers recomposition; `checked` from this
                        // composition decides the flip, e.g. true removes the name.
                        picked.value = picked.value.toMutableSet().also { s ->
                            if (checked) s.remove(app.package_name) else s.add(app.package_name)
                        }
                    }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppIconView(
                    app.package_name,
                    app.label.ifBlank { app.package_name },
                    "",
                    modifier = Modifier.size(28.dp),
                )
                Text(
                    app.label.ifBlank { app.package_name },
                    Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Checkbox(
                    checked = checked,
                    onCheckedChange = {
                        picked.value = picked.value.toMutableSet().also { s ->
                            if (it) s.add(app.package_name) else s.remove(app.package_name)
                        }
                    },
                )
            }
        }
    }
}
