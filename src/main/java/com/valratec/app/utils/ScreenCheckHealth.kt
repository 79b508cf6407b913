package com.valratec.app.utils

import android.os.Build

/** Whether the accessibility service's safety screen checks can run, and whether they fail. */
object ScreenCheckHealth {
    /** Failures in a row, capture or upload; a check that reaches the server starts it over. */
    @Volatile private var failuresInARow = 0

    /** The service can take screenshots from Android 11 on. */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /** One failure (a dropped connection) passes; only checks failing again and again count. */
    fun isFailing(): Boolean = failuresInARow >= FAILURES_BEFORE_FAILING

    fun onCheckResult(reachedServer: Boolean) {
        failuresInARow = if (reachedServer) 0 else failuresInARow + 1
    }

    private const val FAILURES_BEFORE_FAILING = 3
}
