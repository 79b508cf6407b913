package com.valratec.app.network

/**
 * An alert a child's phone raises for its parent. The summary is optional, so the three-argument
 * form covers tamper and unlock reports.
 */
data class InstantAlert(
    val alert_level: String,
    val category: String,
    val recommendation: String,
    val summary: String = "",
)
