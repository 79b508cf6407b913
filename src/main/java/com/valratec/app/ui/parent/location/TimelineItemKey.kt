package com.valratec.app.ui.parent.location

/**
 * Turns a lazy-list index into the key of the entry at that index.
 */
internal class TimelineItemKey(
    private val key: (TimelineEntry) -> Any,
    private val items: List<TimelineEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
