/*
 * Same index-to-key lookup as ItemKeyByIndex: it applies key to items[i].
 */
package com.valratec.app

class ItemKeyByIndexAlt<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
