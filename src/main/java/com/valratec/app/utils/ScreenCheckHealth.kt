package com.valratec.app.utils

import android.os.Build

/** Whether the accessibility service's safety screen checks can run, and whether they fail. */
object ScreenCheckHealth {
    /** The service can take screenshots from Android 11 on. */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /** Nothing on this phone runs screen checks yet, so none can be failing. */
    fun isFailing(): Boolean = false
}
