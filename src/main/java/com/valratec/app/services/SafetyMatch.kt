package com.valratec.app.services

/** What SafetyRules found in a text: its category, the words that matched, how serious, and why. */
data class SafetyMatch(
    val category: String,
    val matched: String,
    val severity: String,
    val reason: String,
)
