/*
 * Maps every index to null, so no item gets its own content type.
 */
package com.valratec.app

object HourlyAppUsageChartContentType : (Int) -> Nothing? {
    operator override fun invoke(index: Int): Nothing? = null
}
