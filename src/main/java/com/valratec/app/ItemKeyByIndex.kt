/*
 * Turns a per-item key function into an index lookup over items; an index out of range throws.
 */
package com.valratec.app

class ItemKeyByIndex<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
