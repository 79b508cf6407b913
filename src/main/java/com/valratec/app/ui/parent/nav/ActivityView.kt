/*
 * Enum naming two views of activity data: screen time and web.
 */
package com.valratec.app.ui.parent.nav

internal enum class ActivityView { SCREEN_TIME, WEB }
