package com.valratec.app.services.location

/** Limits on what the child's phone keeps queued while it can't upload. */
object LocationPolicy {
    /** Positions kept at most; a day offline at one fix every few minutes fits. */
    const val MAX_POINTS = 500

    /** [existing] followed by [add], keeping only the newest [max] items. */
    fun <T> appendCapped(existing: List<T>, add: List<T>, max: Int = MAX_POINTS): List<T> =
        (existing + add).takeLast(max)
}
