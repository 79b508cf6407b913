package com.valratec.app.ui

import com.valratec.app.network.SiteLimit

// The limits without [limit]'s domain; a domain has at most one limit, whatever its case.
internal class RemoveLimitUpdate(private val limit: SiteLimit) : (List<SiteLimit>) -> List<SiteLimit> {
    override fun invoke(limits: List<SiteLimit>): List<SiteLimit> =
        limits.filter { !it.domain.equals(limit.domain, ignoreCase = true) }
}
