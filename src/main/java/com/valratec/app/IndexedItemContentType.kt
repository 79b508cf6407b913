/*
 * Adapts an item-based content-type function to an index by reading items[index].
 */
package com.valratec.app

class IndexedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
