/*
 * Builds lazy-list key functions that combine the day key with each alert's id.
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

fun AlertKey(dayKey: String): (AlertResponse) -> Any {
    return { "day_${dayKey}_${it.id}" }
}
