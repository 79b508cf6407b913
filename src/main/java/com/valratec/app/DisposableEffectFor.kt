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
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) scope.launch { action() }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return ObserverDisposable(lifecycleOwner, observer)
}
