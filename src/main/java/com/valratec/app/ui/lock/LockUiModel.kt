package com.valratec.app.ui.lock

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valratec.app.utils.PhoneLock

/**
 * Shared, observable state for the lock screen. Compose re-renders the overlay automatically
 * when these fields change.
 */
class LockUiModel {
  /**
   * These defaults apply until the owner of this model sets real values; reason starts as
   * TIMES_UP.
   */
  var reason by mutableStateOf(PhoneLock.Reason.TIMES_UP)
  var title by mutableStateOf("")
  var subtitle by mutableStateOf("")
  var panel by mutableStateOf(LockPanel.MAIN)
  var notice by mutableStateOf<String?>(null)

  // Ask panel
  var askMinutes by mutableStateOf(30)
  var askNote by mutableStateOf("")
  /**
   * Kept with the other Ask panel fields.
   */
  var askStatus by mutableStateOf(AskStatus.IDLE)
  var waitingMinutes by mutableStateOf(0)

  // Apps panel
  var apps by mutableStateOf<List<LockApp>>(emptyList())
  var appsLoading by mutableStateOf(false)

  // Code panel
  var code by mutableStateOf("")
  var codeError by mutableStateOf<String?>(null)
  var lockoutSeconds by mutableStateOf(0)
  /**
   * Starts true until it is set otherwise.
   */
  var hasSecret by mutableStateOf(true)
}
