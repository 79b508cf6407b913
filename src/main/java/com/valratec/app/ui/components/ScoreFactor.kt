package com.valratec.app.ui.components

/**
 * One labelled contribution to the score breakdown; [points] may be `null`.
 */
data class ScoreFactor(val label: String, val points: Int?)
