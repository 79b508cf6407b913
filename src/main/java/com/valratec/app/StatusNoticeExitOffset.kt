package com.valratec.app

/**
 * Same negation as StatusNoticeEnterOffset. Int.MIN_VALUE is returned unchanged.
 */
internal class StatusNoticeExitOffset : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int {
        return -fullHeight
    }
}
