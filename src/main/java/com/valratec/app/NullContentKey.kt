package com.valratec.app

/**
 * Maps every item to null, whatever the input.
 */
object NullContentKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
