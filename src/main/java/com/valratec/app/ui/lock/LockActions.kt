/*
 * Declares the callbacks the lock screen raises for navigation, asking, app launches, calls and
 * code entry; PhoneLockOverlay forwards a physical back press to onBack.
 */
package com.valratec.app.ui.lock

import com.valratec.app.utils.PhoneLock

/** Actions the lock-screen UI can perform. */
interface LockActions {
  fun onBack()
  fun onAskOpen()
  fun onAskSend()
  fun onAppsOpen()
  fun onCodeOpen()
  fun onUnlockChosen(option: PhoneLock.UnlockOption)
  fun onLaunchApp(app: LockApp)
  fun onCall()
  fun onCodeDigit(digit: Char)
  fun onCodeDelete()
}
