package com.valratec.app

/**
 * Negates its argument. Int.MIN_VALUE overflows and comes back unchanged.
 */
internal class StatusNoticeNegateOne : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return -it
    }
}
