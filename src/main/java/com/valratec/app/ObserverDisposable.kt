package com.valratec.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Removes the lifecycle observer when the effect is disposed. */
class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Only the same observer instance that was added is removed; any other instance is
        // ignored.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
