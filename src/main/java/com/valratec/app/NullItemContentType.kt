/*
 * Returns null for any item, so every item gets the same content type.
 */
package com.valratec.app

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
