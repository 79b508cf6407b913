package com.valratec.app.utils

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Recognises banking, wallet/payment, authenticator/password-manager and health
 * apps.
 *
 * An app is classified by its exact package name, by package-name fragments and
 * dotted segments, and finally by whole words in its display label.
 */
object PrivateZones {

    /**
     * Display text for an app classified as private.
     */
    const val PRIVATE_APP_LABEL = "Private app"

    // Exact packages we know about. Unknown apps still fall through to the
    // structural checks, so this list can only ever add coverage.
    private val EXACT_PACKAGES = setOf(
        // US banking
        "com.chase.sig.android", "com.citi.citimobile", "com.infonow.bofa",
        "com.bankofamerica.bofa", "com.wf.wellsfargomobile", "com.wellsfargo.mobile",
        "com.konylabs.capitalone", "com.capitalone.mobile",
        "com.usaa.mobile.android.usaa", "com.americanexpress.android.acctsvcs.us",
        "com.discoverfinancial.mobile", "com.ally.mobilebanking", "com.sofi.mobile",
        "com.onedebit.chime",
        // Payments / wallets
        "com.paypal.android.p2pmobile", "com.venmo", "com.squareup.cash",
        "com.robinhood.android", "com.robinhood.money", "com.coinbase.android",
        // Investing
        "com.schwab.mobile", "com.fidelity.android", "com.vanguard", "com.etrade.mobilepro.activity",
        // Wallets
        "com.google.android.apps.walletnfcrel", "com.samsung.android.spay",
        // Password managers / authenticators
        "com.x8bit.bitwarden", "com.onepassword.android", "com.agilebits.onepassword",
        "com.lastpass.lpandroid", "com.dashlane",
        "com.google.android.apps.authenticator2", "com.azure.authenticator",
        "com.duosecurity.duomobile", "com.authy.authy",
        // Health
        "com.epic.mychart.android", "com.goodrx", "com.teladoc.members",
        "com.betterhelp", "com.talkspace.talkspaceapp",
        "org.iggymedia.periodtracker", "com.clue.android",
        // UK / EU banking, and a private messenger
        "co.uk.getmondo", "com.revolut.revolut", "com.barclays.android.barclaysmobilebanking",
        "uk.co.hsbc.hsbcukmobilebanking", "com.starlingbank.android",
        "org.thoughtcrime.securesms"
    )

    // Structural package-name fragments, matched as substrings.
    private val PACKAGE_FRAGMENTS = listOf(
        "bank", "creditunion", "fcu", "finance", "financial", "wallet", "invest",
        "brokerage", "crypto", "bitcoin", "authenticator", "password", "keepass",
        "mychart", "pharmacy", "medical", "patient", "telehealth", "therapy",
        "insurance", "health"
    )

    // Whole dotted-segment matches in the package name.
    private val PACKAGE_SEGMENTS = setOf(
        "cu", "pay", "cash", "usaa", "amex", "chime", "sofi", "venmo", "zelle",
        "schwab", "fidelity", "vanguard", "etrade", "robinhood", "coinbase", "paypal"
    )

    // Words in the app's display label, matched as whole words.
    private val LABEL_WORDS = listOf(
        "bank", "banking", "credit union", "wallet", "pay", "cash app", "invest",
        "investing", "crypto", "password", "passwords", "authenticator", "health",
        "pharmacy", "medical", "mychart", "insurance", "therapy", "patient"
    )

    /**
     * Matches are bounded by any character that is not a Unicode letter or digit, rather than by
     * \b. So "pay" matches "Google Pay" but not "PayPal" or "repay", and "bank" matches "my-bank"
     * but not "banker". Each word is escaped, so the space in "credit union" is matched literally.
     */
    private val LABEL_REGEX = LABEL_WORDS.joinToString("|") { Regex.escape(it) }.let {
        Regex("(^|[^\\p{L}\\p{N}])($it)($|[^\\p{L}\\p{N}])")
    }

    // Never treat these as private zones, whatever they're called.
    private val NEVER_PRIVATE = setOf(
        "com.fledge.child", "com.fledge.app",
        // Browsers
        "com.android.chrome", "org.mozilla.firefox", "com.sec.android.app.sbrowser",
        "com.microsoft.emmx", "com.brave.browser", "com.opera.browser",
        "com.duckduckgo.mobile.android"
    )

    /**
     * Keyed by the package name exactly as passed, before trimming or lowercasing. It holds both
     * true and false results and is never cleared.
     */
    private val cache = ConcurrentHashMap<String, Boolean>()

    /**
     * NEVER_PRIVATE is checked first, so it overrides every other rule, including EXACT_PACKAGES.
     * The label is consulted only when no package rule matches. A null, empty or whitespace-only
     * package name is never private.
     */
    fun isPrivateZone(packageName: String?, appLabel: String? = null): Boolean {
        val pkg = packageName?.trim()?.lowercase() ?: return false
        if (pkg.isEmpty() || pkg in NEVER_PRIVATE) return false

        if (pkg in EXACT_PACKAGES) return true
        // These are substrings, so "com.example.mybankapp" matches "bank". Short words such as
        // "cu" live in PACKAGE_SEGMENTS instead.
        if (PACKAGE_FRAGMENTS.any { pkg.contains(it) }) return true
        // A segment must match whole: "com.acme.pay" matches, but "com.acme.payroll" does not.
        if (pkg.split('.').any { it in PACKAGE_SEGMENTS }) return true

        if (getLabelChecksEnabled() && !appLabel.isNullOrBlank()) {
            // The label is lowercased to match the lowercase word list.
            if (LABEL_REGEX.containsMatchIn(appLabel.lowercase())) return true
        }
         return false
    }

    private fun getLabelChecksEnabled(): Boolean = true

    /** Resolves the app's label through the package manager. Results are cached
     *  per package. */
    fun isPrivateApp(context: Context, packageName: String?): Boolean {
        if (packageName.isNullOrBlank()) return false
        // On a ConcurrentHashMap, getOrPut may run the block more than once under contention. Only
        // the first stored value is kept and returned.
        return cache.getOrPut(packageName) {
            val label = try {
                val pm = context.packageManager
                pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
            } catch (e: Throwable) {
                null
            }
            isPrivateZone(packageName, label)
        }
    }
}
