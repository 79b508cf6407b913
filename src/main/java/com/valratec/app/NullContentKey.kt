/*
 * A key function that ignores its item and always returns null.
 */
package com.valratec.app

object NullContentKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
