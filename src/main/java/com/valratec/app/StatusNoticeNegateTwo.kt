package com.valratec.app

/**
 * Same negation as StatusNoticeNegateOne. Int.MIN_VALUE is returned unchanged.
 */
private class StatusNoticeNegateTwo : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return -it
    }
}
