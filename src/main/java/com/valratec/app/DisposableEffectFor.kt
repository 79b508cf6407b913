package com.valratec.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs [action] each time [lifecycleOwner] comes back to the foreground, until disposed. */
fun disposableEffectFor(
    lifecycleOwner: LifecycleOwner,
    scope: CoroutineScope,
    action: suspend () -> Unit,
): DisposableEffectResult {
    // Only a start after a stop counts: the first start (replayed to a new observer) is the
    // caller's own launch, and a dialog over the activity only pauses it.
    var stopped = false
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) stopped = true
        if (event == Lifecycle.Event.ON_START && stopped) {
            stopped = false
            scope.launch { action() }
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return ObserverDisposable(lifecycleOwner, observer)
}
