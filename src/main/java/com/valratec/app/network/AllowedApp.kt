package com.valratec.app.network

/** An allowed app, identified by package name and label. */
data class AllowedApp(
  val package_name: String = "",
  val label: String = "",
)
