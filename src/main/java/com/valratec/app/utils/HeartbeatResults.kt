package com.valratec.app.utils

import android.content.Context
import com.valratec.app.network.HeartbeatResponse
import com.valratec.app.network.parseServerInstant
import com.valratec.app.services.location.LocationSharing

/** Takes in what a heartbeat's answer carries for this phone. */
object HeartbeatResults {
    fun apply(context: Context, response: HeartbeatResponse) {
        // The parent's "Unlock now": the protected-settings wall opens until then.
        parseServerInstant(response.guard_unlock_until)?.let { SettingsGuardManager.grantTemporaryUnlock(it) }
        // The secret behind the parent's rolling code, so the code works offline.
        PhoneLockStore.saveParentCodeSecret(context, response.parent_code_secret)
        PrivacyBreak.onServerValue(context, response.privacy_break_until, fromHeartbeat = true)
        LocationSharing.onHeartbeat(context, parseServerInstant(response.locate_requested_at)?.toEpochMilli())
    }
}
