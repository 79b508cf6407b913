/*
 * Turns a per-item content-type function into an index lookup; an index out of range throws.
 */
package com.valratec.app

class ItemContentTypeByIndex<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
