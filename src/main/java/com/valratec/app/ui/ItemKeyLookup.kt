package com.valratec.app.ui

// Maps a list index to the key of the item at that index.
class ItemKeyLookup(
    private val key: (Any?) -> String,
    private val items: List<Any?>,
) : (Int) -> String {
    /**
     * The index must lie within items, otherwise lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): String = key(items[index])
}
