/*
 * Returns null for any item, so no item gets its own key.
 */
package com.valratec.app

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
