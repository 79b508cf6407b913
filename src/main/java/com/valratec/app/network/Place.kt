package com.valratec.app.network

// ── Places ──────────────────────────────────────────────────────────────────
data class Place(
    val id: String? = null,
    val name: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val radius_m: Int = 150,
    val notify_arrive: Boolean = true,
    val notify_leave: Boolean = true,
)
