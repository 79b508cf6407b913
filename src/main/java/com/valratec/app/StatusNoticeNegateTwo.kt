package com.valratec.app

/**
 * Same negation as StatusNoticeNegateOne. Int.MIN_VALUE is returned unchanged.
 */
internal class StatusNoticeNegateTwo : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return -it
    }
}
