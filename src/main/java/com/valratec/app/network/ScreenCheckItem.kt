/*
 * Screenshot record holding a URL and creation time, plus optional tag, reason and package name.
 */
package com.valratec.app.network

data class ScreenCheckItem(
    val url: String = "",
    val created_at: String = "",
    val tag: String? = null,
    val reason: String? = null,
    val package_name: String? = null
)
