/*
 * Supplies the parent screens' navigation pieces and the shared per-child frame.
 * navigateToParentTab keeps Home as the root of the back stack and keeps one entry per tab.
 * ParentBottomBar and ActivityViewSwitch hold no state of their own: they show what the caller
 * passes and report taps through callbacks, so the caller must feed the new value back.
 * ChildTabFrame reads the children holder's list, error and selection, refreshes it once on entry
 * and again on Retry, and picks a spinner, an error, a pairing prompt or the selected child's
 * content from that state.
 */
package com.valratec.app.ui.parent.nav

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.PhonelinkSetup
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.valratec.app.network.DeviceResponse
import com.valratec.app.ui.theme.EnkrovaColors
import kotlinx.coroutines.launch

/**
 * Nothing moves until the caller passes the new view back in after onChange. Each chip is selected
 * only when view equals its value, and tapping the chip that is already selected still calls
 * onChange with the same value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ActivityViewSwitch(
    view: ActivityView,
    onChange: (ActivityView) -> Unit
) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        FilterChip(
            selected = view == ActivityView.SCREEN_TIME,
            onClick = { onChange(ActivityView.SCREEN_TIME) },
            label = { Text("Screen time") }
        )
        FilterChip(
            selected = view == ActivityView.WEB,
            onClick = { onChange(ActivityView.WEB) },
            label = { Text("Web") }
        )
    }
}

/**
 * Navigates to a bottom-bar tab, first putting Home on the back stack if it
 * isn't there yet, so that back from the tab returns to Home.
 */
fun NavController.navigateToParentTab(tab: ParentTab) {
    // Check before navigating, since navigation changes the back stack.
    val homeInStack = try {
        // getBackStackEntry throws IllegalArgumentException when no entry with that route is on
        // the back stack. The returned entry is discarded because only its presence matters.
        getBackStackEntry(ParentTab.HOME.route)
        true
    } catch (e: IllegalArgumentException) {
        false
    }
    if (!homeInStack) {
        // Home is pushed as a single-top entry, and nothing is saved for it because saveState is
        // false.
        navigate(ParentTab.HOME.route) {
            popUpTo(ParentTab.HOME.route) { saveState = false }
            launchSingleTop = true
        }
        // For Home the push above already reached the target. Any other tab goes on to be pushed
        // above Home.
        if (tab == ParentTab.HOME) return
    }
    // Tapping the tab that is already showing does nothing. This reads currentDestination after
    // any Home push, so a freshly pushed Home never hides a different requested tab.
    if (currentDestination?.route == tab.route) return
    // The tab pushed here sits directly above Home. Example: with the stack Home, A, tapping B
    // pops A and saves its state, leaving Home, B. Tapping A again pops B and restores A's saved
    // state through restoreState, and launchSingleTop keeps a tab from stacking on top of itself.
    navigate(tab.route) {
        popUpTo(ParentTab.HOME.route) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

@Composable
fun ParentBottomBar(
    current: ParentTab?,
    onSelect: (ParentTab) -> Unit
) {
    // Zero tonal elevation keeps the bar the plain surface colour, with no elevation tint.
    NavigationBar(
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp
    ) {
        // Items follow ParentTab's declaration order. When current is null, no item is selected.
        ParentTab.values().forEach { tab ->
            val selected = tab == current
                NavigationBarItem(
                    selected = selected,
                    onClick = { onSelect(tab) },
                    icon = { ParentBottomBarIcon(selected = selected, tab = tab) },
                    label = { ParentBottomBarLabel(tab = tab) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = EnkrovaColors.clay,
                        selectedTextColor = EnkrovaColors.clay,
                    indicatorColor = EnkrovaColors.glowClay,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}

/**
 * Shared frame for the per-child tabs. It refreshes the children, renders a
 * loading / error / empty state when there are none, draws the chip switcher
 * when there are 2+ children, and hands [content] the selected child.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChildTabFrame(
    children: ParentChildren,
    onPairChild: () -> Unit,
    header: (@Composable () -> Unit)? = null,
    content: @Composable (DeviceResponse) -> Unit
) {
    // The Retry click handler is not composable, so it launches refresh in this remembered scope.
    // Work still running in that scope is cancelled when the frame leaves composition.
    val scope = rememberCoroutineScope()
    // The Unit key runs refresh once, when the frame enters composition, not on each
    // recomposition. After that, only Retry triggers a refresh.
    LaunchedEffect(Unit) { children.refresh() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
    ) {
        val list = children.children
        // Branch order matters. The second branch is reached only when error is set, and after
        // both null branches list is smart-cast to non-null for isEmpty and size.
        when {
            // First load in flight — nothing known yet.
            list == null && children.error == null -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = EnkrovaColors.clay)
                }
            }
            // Load failed and we have no cached list to fall back on.
            list == null -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Couldn't load your children's phones.",
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(6.dp))
                    // error is non-null here because of the branch order, so orEmpty only
                    // satisfies the nullable type.
                    Text(
                        text = children.error.orEmpty(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center
                    )
                    TextButton(onClick = { scope.launch { children.refresh() } }) {
                        Text("Retry")
                    }
                }
            }
            // Loaded but empty — point the parent at the pairing flow.
            list.isEmpty() -> {
                NoChildrenState(onPairChild = onPairChild)
            }
            else -> {
                // This assumes selected() returns a child whenever the list is non-empty. A null
                // here throws rather than rendering.
                val selected = children.selected()!!
                // The switcher row only makes sense with 2+ phones; a
                // single-child family sees no chips.
                if (list.size >= 2) {
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keying on id keeps each chip's identity stable if the list is reordered.
                        // A tap only calls select, and the chip highlight moves once selected()
                        // returns the new child on the next recomposition.
                        items(
                            items = list,
                            key = { c -> c.id }
                        ) { child ->
                            val active = child.id == selected.id
                            // The label falls back from name to model to "Phone", so a chip
                            // always has text.
                            FilterChip(
                                selected = active,
                                onClick = { children.select(child.id) },
                                label = {
                                    Text(
                                        child.name.ifBlank { null } ?: child.model ?: "Phone",
                                        fontWeight = if (active) FontWeight.SemiBold
                                        else FontWeight.Normal
                                    )
                                },
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = EnkrovaColors.clay.copy(alpha = 0.15f),
                                    selectedLabelColor = EnkrovaColors.clay
                                )
                            )
                        }
                    }
                }
                // The optional header sits between the chip row and the tab body. It appears only
                // in the loaded state, not with the spinner, the error or the empty prompt.
                header?.invoke()
                // Weight the tab body so it fills the rest, and key on the
                // child so a switch resets the tab's state.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    key(selected.id) {
                        content(selected)
                    }
                }
            }
        }
    }
}

/** Empty-state shown when the parent has no child phones paired yet. */
@Composable
private fun NoChildrenState(onPairChild: () -> Unit) {
    // Fills the whole frame and centres its contents. The button passes the tap straight to
    // onPairChild.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null description marks the icon as decorative, since the text below carries the
        // meaning.
        Icon(
            imageVector = Icons.Outlined.PhonelinkSetup,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = EnkrovaColors.clay
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = "No child phones yet",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "Pair your child's phone to see where it is, how it's used and the limits you set.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(20.dp))
        // A 999.dp corner radius is larger than half the button's height, so the ends round fully
        // into a pill shape.
        Button(
            onClick = onPairChild,
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay)
        ) {
            // The plus icon is decorative for the same reason, as the button label says what it
            // does.
            Icon(Icons.Outlined.Add, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Pair a child's phone")
        }
    }
}
