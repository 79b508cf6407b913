package com.valratec.app

/**
 * Negates its argument. Int.MIN_VALUE overflows and comes back unchanged.
 */
internal class StatusNoticeEnterOffset : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int {
        return -fullHeight
    }
}
