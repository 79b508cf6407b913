/*
 * Site rules made of optional lists of blocked sites and site limits, where either list may be
 * null.
 */
package com.valratec.app.network

data class SiteRulesPayload(
    val blocked_sites: List<BlockedSite>? = null,
    val site_limits: List<SiteLimit>? = null
)
