package com.valratec.app.network

// ═══ Allowlist ═══════════════════════════════════════════════════

/** Single allowlist entry. */
data class AllowlistEntry(
  val id: String = "",
  val parent_id: String = "",
  val device_id: String? = null,
  val device_name: String? = null,
  val pattern: String = "",
  val rule_type: String = "APP",
  val reason: String? = null,
  val created_at: String? = null,
)
