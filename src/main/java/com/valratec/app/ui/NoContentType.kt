package com.valratec.app.ui

// Every row has the same (null) content type.
object NoContentType : (Any?) -> Nothing? {
    /**
     * Because every row shares one content type, any row's composition can be reused for another.
     */
    override fun invoke(item: Any?): Nothing? = null
}
