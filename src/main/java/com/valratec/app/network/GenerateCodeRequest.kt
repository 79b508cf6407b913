package com.valratec.app.network

// Request body for code generation, carrying the signer's name, relationship
// and consent flags.
data class GenerateCodeRequest(
    val signer_name: String = "",
    val relationship: String = "Parent",
    val accessibility_authorized: Boolean = true,
    val gemini_ai_opt_in: Boolean = false
)
