package com.valratec.app.utils

import android.content.Context
import android.provider.Settings

/** The family web filter is Android's Private DNS pointed at a family-safe resolver. */
object FamilyFilter {
    fun isOn(context: Context): Boolean {
        val resolver = context.contentResolver
        val mode = Settings.Global.getString(resolver, "private_dns_mode")
        val host = Settings.Global.getString(resolver, "private_dns_specifier").orEmpty()
        return mode == "hostname" && host.contains("family", ignoreCase = true)
    }
}
