package com.valratec.app.network

/** The day's reflection text; nothing in the app reads its fields yet. */
data class GlassBoxReflection(
    val summary: String? = null,
)
