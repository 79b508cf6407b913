/*
 * Lists the panels that LockUiModel.panel can select on the lock screen.
 */
package com.valratec.app.ui.lock

enum class LockPanel { MAIN, ASK, APPS, CODE, CODE_DURATION }
