package com.valratec.app.ui.lock

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * The lifecycle/saved-state owner required to host a ComposeView in a plain WindowManager
 * window (normally a ComponentActivity provides this, and we don't have one in an overlay).
 */
class OverlayLifecycleOwner : SavedStateRegistryOwner {
  private val registry = LifecycleRegistry(this)
  private val savedState = SavedStateRegistryController.create(this)

  override val lifecycle: Lifecycle get() = registry
  override val savedStateRegistry: SavedStateRegistry get() = savedState.savedStateRegistry

  fun attachTo(view: View) {
    // Restore runs before ON_CREATE, as the saved-state registry requires; null means nothing was
    // saved.
    savedState.performRestore(null)
    registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    view.setViewTreeLifecycleOwner(this)
    view.setViewTreeSavedStateRegistryOwner(this)
  }

  /**
   * START and then RESUME, in that order; this is called only once the window has been added.
   */
  fun resume() {
    registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
  }

  fun destroy() {
    // LifecycleRegistry rejects ON_DESTROY from INITIALIZED, which is the state when show() failed
    // before attachTo ran.
    if (registry.currentState != Lifecycle.State.INITIALIZED) {
      registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
  }
}
