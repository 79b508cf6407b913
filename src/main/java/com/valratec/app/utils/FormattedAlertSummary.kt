package com.valratec.app.utils

import com.valratec.app.network.AlertResponse
import com.valratec.app.services.SafetyRules
import java.net.URLDecoder

/**
 * The screen text a safety alert carries (its raw_content), as the alert card shows it: the term
 * that was flagged, what the child searched for when the text holds a search address, and the
 * whole text with its whitespace tidied.
 */
data class FormattedAlertSummary(
    val triggerTerm: String,
    val fullCleanedText: String,
    val userSearchQuery: String?,
) {
    companion object {
        /** Null when the alert carries no screen text, or none the safety rules flag. */
        fun from(alert: AlertResponse): FormattedAlertSummary? {
            val cleaned = alert.raw_content?.replace(Regex("""\s+"""), " ")?.trim()?.ifEmpty { null } ?: return null
            val term = SafetyRules.evaluate(cleaned)?.matched ?: return null
            val query = Regex("""[?&](?:q|query|search_query)=([^&#\s]+)""").find(cleaned)?.groupValues?.get(1)
            return FormattedAlertSummary(term, cleaned, query?.let { URLDecoder.decode(it, "UTF-8") })
        }
    }
}
