/*
 * Same index-to-content-type lookup as ItemContentTypeByIndex over items.
 */
package com.valratec.app

class ItemContentTypeByIndexAlt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
