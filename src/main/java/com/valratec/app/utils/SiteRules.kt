package com.valratec.app.utils

import com.valratec.app.network.BlockedSite
import com.valratec.app.network.SiteLimit
import com.valratec.app.services.AdultSiteChecker

/** Matches web addresses against the sites the parent blocked or gave a daily limit. */
object SiteRules {
    /**
     * The first blocked site covering [address]. A bare domain covers that host and its
     * subdomains; a pattern with a path (a blocked page) covers the addresses that start with it.
     */
    fun blockedBy(sites: List<BlockedSite>?, address: String): BlockedSite? {
        val host = AdultSiteChecker.hostOf(address) ?: return null
        val page = bare(address)
        return sites.orEmpty().firstOrNull { site ->
            val pattern = bare(site.pattern)
            if ('/' in pattern) page.startsWith(pattern) else covers(pattern, host)
        }
    }

    /** The daily limit whose domain covers [host], if any. */
    fun limitFor(limits: List<SiteLimit>?, host: String): SiteLimit? =
        limits.orEmpty().firstOrNull { covers(it.domain, host) }

    /** True when [host] is [domain] or one of its subdomains. */
    fun covers(domain: String, host: String): Boolean =
        bare(domain).let { it.isNotEmpty() && (host == it || host.endsWith(".$it")) }

    /** Scheme, "www." and a trailing slash don't change which site an address is. */
    private fun bare(address: String): String =
        address.trim().lowercase().substringAfter("://").removePrefix("www.").trimEnd('/')
}
