/*
 * Wraps a list of browser visit records in one object.
 */
package com.valratec.app.network

data class WebVisitsPayload(val visits: List<WebVisitIn>)
