/*
 * Adds and removes a full-screen accessibility-overlay window that hosts the lock screen's Compose
 * content, which reads a shared LockUiModel and reports input to LockActions. show() wraps a
 * ComposeView in a FrameLayout that swallows back keys, attaches an OverlayLifecycleOwner before
 * wm.addView and resumes it afterwards; hide() removes the window and then destroys that owner.
 * root, params and owner are set together on success and cleared together in hide(), so a non-null
 * root means the overlay is showing. A failed show() records a timestamp that blocks retries for a
 * minute, and setFocusable() toggles FLAG_NOT_FOCUSABLE on the stored params.
 */
package com.valratec.app.ui.lock

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp

/**
 * Shows the lock screen as a full-screen TYPE_ACCESSIBILITY_OVERLAY window, using the
 * accessibility service itself as the window context.
 */
class PhoneLockOverlay(
  private val service: AccessibilityService,
  private val model: LockUiModel,
  private val actions: LockActions,
) {
  private val wm = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager

  private var root: View? = null
  private var params: WindowManager.LayoutParams? = null
  private var owner: OverlayLifecycleOwner? = null

  // After an add failure, back off briefly so repeated show() calls can't hot-loop the same
  // broken layout params.
  private var failedAt = 0L
  /**
   * True when no failure is recorded or more than 60,000 ms of elapsedRealtime have passed since
   * it; e.g. a failure at 100,000 ms blocks show() until after 160,000 ms.
   */
  val isOperational get() =
    failedAt == 0L || SystemClock.elapsedRealtime() - failedAt > 60_000

  val isShowing get() = root != null

  fun show() {
    // The early return on a non-null root means a second call never adds a second window.
    if (root != null || !isOperational) return
    // Created outside the try so the catch block can destroy it if any later step throws.
    val lifecycleOwner = OverlayLifecycleOwner()
    try {
      val compose = ComposeView(service).apply {
        // hide() detaches the container through removeViewImmediate, and that detach disposes the
        // composition.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // Bar heights are read once per show(), so they stay fixed for the life of this window.
        val (top, bottom) = systemBarHeights()
        setContent { PhoneLockScreen(model, actions, top.dp, bottom.dp) }
      }
      val container = object : FrameLayout(service) {
        // A physical back press is consumed here and forwarded to the actions on release.
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
          if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) actions.onBack()
            // Both down and up events return true, so back never reaches super; only the up event
            // calls onBack, once per press.
            return true
          }
          return super.dispatchKeyEvent(event)
        }
      }
      container.addView(compose, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
      // The owners must be on the view tree before addView attaches it, because ComposeView looks
      // them up when attached.
      lifecycleOwner.attachTo(container)

      // The window starts non-focusable, so key events, back included, reach dispatchKeyEvent only
      // after setFocusable(true).
      val lp = layoutParams(focusable = false)
      wm.addView(container, lp)
      lifecycleOwner.resume()

      // These fields are committed only after addView succeeds, so a failure leaves isShowing
      // false; resetting failedAt clears any earlier backoff.
      root = container
      params = lp
      owner = lifecycleOwner
      failedAt = 0L
      Log.i(TAG, "Lock screen shown")
    } catch (t: Throwable) {
      Log.e(TAG, "Could not show the lock screen: ${t.message}", t)
      // Starts the one-minute backoff that isOperational checks.
      failedAt = SystemClock.elapsedRealtime()
      lifecycleOwner.destroy()
    }
  }

  fun hide() {
    val view = root ?: return
    // The fields are cleared before removal, so even if removeViewImmediate throws, the overlay
    // counts as hidden and show() can add a new window.
    root = null
    params = null
    try {
      wm.removeViewImmediate(view)
    } catch (t: Throwable) {
      Log.w(TAG, "Remove failed: ${t.message}")
    }
    owner?.destroy()
    owner = null
    Log.i(TAG, "Lock screen hidden")
  }

  /** Toggle keyboard/input focus of the overlay window. */
  fun setFocusable(focusable: Boolean) {
    val view = root ?: return
    val lp = params ?: return
    // current is true when FLAG_NOT_FOCUSABLE is clear; if it already matches the request, no
    // layout update is made.
    val current = (lp.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0
    if (current == focusable) return
    // lp is the object stored in params, so the new flags persist and later calls compare against
    // them.
    lp.flags = if (focusable) {
      lp.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
    } else {
      lp.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    }
    try {
      wm.updateViewLayout(view, lp)
    } catch (t: Throwable) {
      Log.w(TAG, "Focus change failed: ${t.message}")
    }
  }

  private fun layoutParams(focusable: Boolean): WindowManager.LayoutParams {
    var flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
      WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
      WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
    if (!focusable) flags = flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

    return WindowManager.LayoutParams(
      MATCH_PARENT,
      MATCH_PARENT,
      WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
      flags,
      PixelFormat.OPAQUE,
    ).apply {
      gravity = Gravity.TOP or Gravity.START
      title = "Example App phone lock"
      softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
      // Cover cutouts/notches too.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        layoutInDisplayCutoutMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        } else {
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
      }
      // Fit no inset types or sides; the content handles the system bars itself.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        setFitInsetsTypes(0)
        setFitInsetsSides(0)
      }
    }
  }

  /** Status-bar / navigation-bar heights in dp, from the system resources (at least 24 / 16). */
  private fun systemBarHeights(): Pair<Float, Float> {
    val res = service.resources
    val density = res.displayMetrics.density
    // Looks up a framework dimension by name and converts px to dp; a missing id yields 0, which
    // the minimums below replace. E.g. 63 px at density 2.625 gives 24 dp.
    fun dimen(name: String): Float {
      val id = res.getIdentifier(name, "dimen", "android")
      return if (id > 0) res.getDimensionPixelSize(id) / density else 0f
    }
    // A status bar below 24 dp or a navigation bar below 16 dp is raised to that floor.
    return dimen("status_bar_height").coerceAtLeast(24f) to
      dimen("navigation_bar_height").coerceAtLeast(16f)
  }

  private companion object {
    const val TAG = "PhoneLockOverlay"
  }
}
