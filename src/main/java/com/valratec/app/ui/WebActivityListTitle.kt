/*
 * Chooses one of three heading texts from showPages and siteFilter; reading their values here
 * makes the heading follow them when they change.
 */
package com.valratec.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valratec.app.network.WebSiteRow

// The list heading with the row count, naming the filtered site when drilled
// into its pages.
@Composable
internal fun LazyItemScope.WebActivityListTitle(
    rows: List<WebSiteRow>,
    showPages: MutableState<Boolean>,
    siteFilter: MutableState<String?>,
) {
    // The filter only matters in pages view: with showPages false and a filter set, the title is
    // still "Sites visited (n)"; with both set and 12 rows it reads "Pages on <site> (12)".
    val title =
        if (showPages.value && siteFilter.value != null) {
            "Pages on ${siteFilter.value} (${rows.size})"
        } else if (showPages.value) {
            "Pages visited (${rows.size})"
        } else {
            "Sites visited (${rows.size})"
        }
    Text(title, modifier = Modifier.padding(top = 6.dp), style = MaterialTheme.typography.titleMedium)
}
