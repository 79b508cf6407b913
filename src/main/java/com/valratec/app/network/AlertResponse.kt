package com.valratec.app.network

/** Alert DTO. */
data class AlertResponse(
  val id: String = "",
  val device_id: String? = null,
  val device_name: String? = null,
  val risk_level: String = "LOW",
  val tag: String = "INFO",
  val reason: String = "",
  val raw_content: String? = null,
  val screenshot_url: String? = null,
  val created_at: String? = null,
  val is_archived: Boolean = false,
  val package_name: String? = null,
)
