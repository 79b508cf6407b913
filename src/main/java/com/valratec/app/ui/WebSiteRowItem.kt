/*
 * Draws one entry of a lazy list of WebSiteRow values as a clickable row with a title and a detail
 * line, an overflow button at the end, and a divider below. The caller owns the MutableState
 * holders. showPages and sevenDays are only read here to pick what text to show, while the row
 * click and the button pass the holders to action objects.
 */
package com.valratec.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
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
import com.valratec.app.network.WebSiteRow

@Composable
internal fun LazyItemScope.WebSiteRowItem(
    items: List<WebSiteRow>,
    index: Int,
    showPages: MutableState<Boolean>,
    siteFilter: MutableState<String?>,
    menuFor: MutableState<WebSiteRow?>,
    sevenDays: MutableState<Boolean>
) {
    // The caller must pass an index inside items, or this lookup throws.
    val r = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = remember(showPages, siteFilter, r, menuFor) {
                WebSiteRowClickAction(r, showPages, siteFilter, menuFor)
            })
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The weight makes the text column take all leftover width, so the button stays pinned to
        // the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // In pages mode the URL is shortened, with domain used when url is null; long titles
            // wrap to three lines before ellipsizing.
            Text(
                if (showPages.value) shortUrl(r.url ?: r.domain) else r.domain,
                style = MaterialTheme.typography.bodyLarge, overflow = TextOverflow.Ellipsis,
                maxLines = 3, fontWeight = FontWeight.SemiBold
            )
            // For a blocked row, " · blocked" is appended, so a meta of "3 visits" would read "3
            // visits · blocked".
            Text(
                rowMeta(r, sevenDays.value) + (if (r.was_blocked) " · blocked" else ""),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall
            )
        }
        // Opens the per-site action menu for this row
        IconButton(onClick = remember(menuFor, r) { MenuOpenAction(r, menuFor) }) {
            Icon(Icons.Default.MoreVert, contentDescription = null)
        }
    }
    // Each item gets a divider at 25% outline opacity, placed outside the clickable Row.
    Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
}
