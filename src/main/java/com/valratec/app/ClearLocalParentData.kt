package com.valratec.app

import android.content.Context
import com.valratec.app.ui.parent.ParentCodeStore
import com.valratec.app.utils.AlertNotifier
import com.valratec.app.utils.TokenManager

/**
 * Forgets what belongs to the previous parent on this phone: names, the alerts already seen, the
 * selected child and the cached parent-code secrets.
 */
fun clearLocalParentData(tokenManager: TokenManager, context: Context) {
    tokenManager.saveParentName("")
    tokenManager.saveFamilyName("")
    AlertNotifier.reset(context)
    context.getSharedPreferences("parent_tabs", Context.MODE_PRIVATE).edit().clear().apply()
    ParentCodeStore.clear(context)
}
