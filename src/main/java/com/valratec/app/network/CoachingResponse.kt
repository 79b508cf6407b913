/*
 * Groups a nullable score with its live flag, a coaching summary and date, a streak day count and
 * trust tier details.
 */
package com.valratec.app.network

data class CoachingResponse(
    val score: Int? = null,
    val score_is_live: Boolean = false,
    val coaching_summary: String? = "",
    val coaching_date: String? = null,
    val streak_days: Int = 0,
    val trust_tier: String? = "Nestling",
    val trust_tier_description: String? = "Building foundational focus and earning more independence"
)
