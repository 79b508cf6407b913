package com.valratec.app.network

/** Payload that sets the AI opt-in. */
data class AiConsentUpdatePayload(
  val gemini_ai_opt_in: Boolean = false,
)
