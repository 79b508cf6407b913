/*
 * Lists the four states that LockUiModel.askStatus can hold for the ask panel.
 */
package com.valratec.app.ui.lock

enum class AskStatus { IDLE, SENDING, OFFLINE, FAILED }
