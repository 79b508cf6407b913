package com.valratec.app.ui.parent.location

import com.valratec.app.network.Place

/** A place being edited, with its optional index. */
internal data class PlaceDraft(val place: Place, val index: Int?)
