package com.valratec.app.ui.parent.location

/**
 * Same index mapping for content type; a null type is allowed.
 */
internal class TimelineItemContentType(
    private val contentType: (TimelineEntry) -> Any?,
    private val items: List<TimelineEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
