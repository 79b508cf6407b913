/*
 * Turns a package name, plus whatever label or category string came with it, into a display name,
 * a canonical category and a visual style for that category. resolveAppName and resolveCategory
 * each apply hard-coded package rules first, then keep or normalize the supplied value, and
 * finally fall back to a guess built from the package string itself. getCategoryStyle matches only
 * the exact category strings that resolveCategory returns, so its input should come from
 * resolveCategory; anything else gets the default style. The object holds no state.
 */
package com.valratec.app

import androidx.compose.ui.graphics.Color

object AppMetadataResolver {

    /**
     * Produces a readable app name in four stages, where the first match wins: fixed brand rules,
     * then the supplied label if it looks meaningful, then a table of known packages, then a
     * title-cased package segment. Only the package is lowercased; the label keeps its case, so a
     * kept label is returned exactly as given apart from trimming.
     */
    fun resolveAppName(packageName: String, currentName: String): String {
        // Lowercasing makes every package comparison below case-insensitive. It also means any
        // name built from the package in the fallback is lowercase except its first letter.
        val pkg = packageName.lowercase().trim()
        val current = currentName.trim()

        // Brand name protection
        if (pkg == "com.wsiot.lsrc" || pkg.contains("lovespouse") || current.equals("lsrc", true) || current.contains("love spouse", true)) {
            return "Love Spouse Remote"
        }
        // These checks run before the label test, so this app's own packages get fixed names
        // whatever label the device reports.
        if (pkg == "com.valratec.parent" || pkg == "com.fledge.app" || pkg == "com.fledge.parent") {
            return "Oak Fledge Parent"
        }
        if (pkg == "com.fledge.child" || pkg == "com.valratec.app") {
            return "Oak Fledge"
        }

        // Without this rule the bare platform package would reach the no-dot fallback, because
        // "android" is in the ignore set, and come out as "Android".
        if (pkg == "android") return "Android System"

        // If current name is non-empty, not the package string itself, has no dots and is not a generic word, keep it
        val genericNames = setOf("app", "android", "mobile", "client", "ui", "phone", "service", "core", "release", "prod", "main", "view", "activity", "application", "switch")
        // A label counts as generic when it is blank, repeats the package name (compared with the
        // untrimmed argument, ignoring case), contains a dot, or is one of the placeholder words
        // above in any case. For example "Main" is generic, while "Notes" is kept.
        val isGeneric = current.isBlank() || 
                        current.equals(packageName, true) || 
                        current.contains('.') || genericNames.contains(current.lowercase())
        
        // A meaningful label always beats the known-package table and the fallback, so the table
        // only renames apps whose label failed the test above.
        if (!isGeneric) {
            return current
        }

        // Known apps whose label is missing or generic
        if (pkg == "co.switchapp" || current.equals("switchapp", true) || current.equals("switch", true) || current.equals("dialpad", true)) return "Dialpad"
        // Each rule returns on its first hit, so order matters where tests overlap: a label check
        // in an early rule claims that label for every package that gets this far.
        if (pkg == "com.projectm.ezbrother.ssm" || pkg.contains("ezbrother") || current.equals("motif", true)) return "Motif"
        if (pkg == "com.amazon.mshop.android.shopping" || pkg == "com.amazon.mshop.android" || (pkg.startsWith("com.amazon") && (current.equals("android", true) || current.equals("shopping", true)))) return "Amazon Shopping"
        if (pkg == "com.walmart.android" || (pkg.startsWith("com.walmart") && current.equals("android", true))) return "Walmart"
        if (pkg == "com.etsy.android" || (pkg.startsWith("com.etsy") && current.equals("android", true))) return "Etsy"
        if (pkg.startsWith("com.poshmark") && (current.equals("android", true) || current.equals("app", true))) return "Poshmark"
        if (pkg == "com.target.ui" || (pkg.startsWith("com.target") && (current.equals("android", true) || current.equals("ui", true)))) return "Target"
        if (pkg == "com.zzkko" || current.equals("zzkko", true)) return "SHEIN"
        if (pkg == "com.facebook.orca" || current.equals("orca", true)) return "Messenger"
        if (pkg == "com.reddit.frontpage" || current.equals("frontpage", true)) return "Reddit"
        if (pkg == "org.lds.ldssa" || current.equals("ldssa", true)) return "Gospel Library"
        if (pkg == "com.ksl.android.classifieds" || current.equals("classifieds", true)) return "KSL Classifieds"
        if (pkg == "com.sec.android.app.popupcalculator" || current.equals("popupcalculator", true)) return "Calculator"
        if (pkg == "com.sec.android.app.clockpackage" || current.equals("clockpackage", true)) return "Clock"
        if (pkg == "com.android.chrome" || current.equals("chrome", true)) return "Chrome"
        if (pkg == "com.disney.disneyplus" || current.equals("disneyplus", true)) return "Disney+"
        if (pkg == "com.google.android.keep" || current.equals("keep", true)) return "Google Keep"
        if (pkg == "com.google.android.googlequicksearchbox") return "Google Search"
        if (pkg == "com.google.android.apps.maps" || current.equals("maps", true)) return "Google Maps"
        if (pkg == "com.google.android.gm" || current.equals("gmail", true)) return "Gmail"
        if (pkg == "com.google.android.calendar" || current.equals("calendar", true)) return "Google Calendar"
        if (pkg == "com.google.android.youtube") return "YouTube"
        if (pkg == "com.fitbit.fitbitmobile" || current.equals("health", true)) return "Fitbit Health"
        // A package under this prefix whose label is "android" stops here, so the next rule's
        // exact package wins only when its label is something else.
        if (pkg == "com.robinhood.android" || (pkg.startsWith("com.robinhood") && current.equals("android", true))) return "Robinhood"
        if (pkg == "com.robinhood.money" || current.equals("money", true) || current.equals("banking", true)) return "Robinhood Cash"
        if (pkg == "com.usaa.mobile.android.usaa" || current.equals("usaa", true)) return "USAA Mobile"
        if (pkg == "com.openai.chatgpt" || current.equals("chatgpt", true)) return "ChatGPT"
        if (pkg == "com.ebay.mobile" || current.equals("mobile", true)) return "eBay"

        // Core System App Names
        if (pkg == "com.sec.android.app.launcher") return "One UI Home"
        // These entries test the package alone, so they apply whatever generic label arrived.
        if (pkg == "com.android.systemui") return "System UI"
        if (pkg == "com.android.vending") return "Google Play Store"
        if (pkg == "com.sec.android.gallery3d") return "Gallery"
        if (pkg == "com.sec.android.mimage.photoretouching") return "Photo Editor"
        if (pkg == "com.samsung.android.incallui") return "Phone"

        // Fallback: title-case a segment of the package name
        val tokens = pkg.split('.')
        // Segments in this set are skipped when the name segment is picked. It repeats every entry
        // of genericNames except "switch" and adds registry and vendor prefixes.
        val ignoredDomains = setOf(
            "com", "org", "net", "io", "co", "google", "android", "sec", "samsung",
            "app", "mobile", "client", "ui", "phone", "service", "core", "release",
            "prod", "main", "view", "activity", "application"
        )
        
        // Find the last non-ignored, non-empty token
        val targetToken = tokens.lastOrNull { it !in ignoredDomains && it.isNotBlank() }
        
        // For example "com.example.reader.app" picks "reader" and returns "Reader".
        // "com.example.myReader" was lowercased earlier, so it gives "Myreader".
        return if (targetToken != null) {
            // Capitalize first letter of targetToken
            targetToken.replaceFirstChar { it.uppercase() }
        } else {
            // Otherwise capitalize the last token, or the whole package if it has no dots
            if (pkg.contains('.')) {
                // Reached only when every segment is ignored or blank; for example
                // "com.android.app" gives "App".
                val lastResort = pkg.substringAfterLast('.')
                lastResort.replaceFirstChar { it.uppercase() }
            } else {
                // A dotless package whose only segment is ignored, such as "main", comes back with
                // its first letter raised as "Main".
                pkg.replaceFirstChar { it.uppercase() }
            }
        }
    }

    /**
     * Works in three stages. Fixed package rules override any given category. Keyword guessing
     * runs only when the category is blank, "utility", "app" or the child phone's "other" (unknown).
     * Otherwise the given category is mapped to a canonical name.
     */
    fun resolveCategory(packageName: String, currentCategory: String): String {
        // Package tests use this lowercased form, while the category keeps its case for the final
        // pass-through.
        val pkg = packageName.lowercase().trim()
        val current = currentCategory.trim()

        // This rule runs before everything else, so it beats the system rule below. A given
        // category containing "adult" or "intimacy" in any case forces it regardless of package.
        // The package test also matches "lsrc" anywhere in the name, which is broader than the
        // matching name rule in resolveAppName.
        if (pkg == "com.wsiot.lsrc" || pkg.contains("lovespouse") || pkg.contains("lsrc") ||
            current.contains("adult", true) || current.contains("intimacy", true)) {
            return "Adult & Intimacy"
        }

        // This app's own packages, anything under com.valratec or com.fledge, are always filed as
        // System & Tools, before any keyword guess.
        if (pkg == "android" || pkg == "com.android.systemui" || pkg.contains("systemui") || pkg == "com.google.android.gms" || pkg.startsWith("com.valratec") || pkg.startsWith("com.fledge.")) {
            return "System & Tools"
        }

        // Like the rules above, this ignores the given category, so these packages are filed under
        // Productivity & Notes even when reported as something else.
        if (pkg.contains("ezbrother") || pkg.contains("projectm") || pkg.contains("motif")) {
            return "Productivity & Notes"
        }

        // Guess from package keywords when no useful category is given
        if (current.isBlank() || current.equals("utility", true) || current.equals("app", true) || current.equals("other", true)) {
            // Matches are plain substring tests on the lowercased package, and the first branch
            // that hits wins, so branch order decides overlaps. For example
            // "com.example.healthgame" becomes Health & Fitness because that branch comes before
            // Gaming. A package that hits nothing becomes "Utilities".
            return when {
                // The dotted forms in this branch limit some words to a whole middle segment, a
                // last segment or a prefix, rather than any substring.
                pkg == "com.zzkko" || pkg.contains("shein") || pkg.contains("amazon") || 
                pkg.contains("ebay") || pkg.contains(".temu") || pkg.contains("einnovation") || 
                pkg.contains("aliexpress") || pkg.contains("walmart") || pkg.contains(".target.") || 
                pkg.endsWith(".target") || pkg.startsWith("com.target") || pkg.contains("etsy") || 
                pkg.contains("classifieds") || pkg.contains("poshmark") || pkg.contains("shopping") -> "Shopping"
                
                pkg.contains("chrome") || pkg.contains("sbrowser") || pkg.contains("firefox") || 
                pkg.contains("opera") || pkg.contains("brave") || pkg.contains("edge") || 
                pkg.contains("duckduckgo") -> "Web Browser"
                
                pkg.contains("googlequicksearchbox") || pkg.contains("searchbox") || pkg.contains("bing.android") -> "Search & Reference"
                
                pkg.contains("chatgpt") || pkg.contains("openai") || pkg.contains("claude") || 
                pkg.contains("gemini") || pkg.contains("copilot") || pkg.contains("perplexity") -> "AI & Learning"
                
                pkg.contains("instagram") || pkg.contains("tiktok") || pkg.contains("musically") || 
                pkg.contains("snapchat") || pkg.contains("reddit") || pkg.contains("twitter") || 
                pkg.contains("threads") || pkg.contains("facebook.katana") || pkg.contains("linkedin") || 
                pkg.contains("pinterest") -> "Social Media"
                
                // Short keywords such as "sms" and "mms" hit anywhere in the name, so this branch
                // takes any package containing those letters unless an earlier branch matched
                // first.
                pkg.contains("messaging") || pkg.contains("mms") || pkg.contains("sms") || 
                pkg.contains("whatsapp") || pkg.contains("telegram") || pkg.contains("discord") || 
                pkg.contains("signal") || pkg.contains("orca") || pkg.contains("slack") || 
                pkg.contains("fyfmessenger") || pkg.contains("dialer") || pkg.contains("incallui") || 
                pkg.contains("switchapp") || pkg.contains("dialpad") -> "Messaging & Chat"
                
                pkg.contains("disneyplus") || pkg.contains("disney") || pkg.contains("netflix") || 
                pkg.contains("hulu") || pkg.contains("twitch") || pkg.contains("primevideo") || 
                pkg.contains("hbomax") || pkg.contains("max.android") || pkg.contains("peacock") || 
                pkg.contains("paramount") || pkg.contains("crunchyroll") || pkg.contains("youtube") -> "Streaming & Video"

                pkg.contains("spotify") || pkg.contains("pandora") || pkg.contains("soundcloud") || 
                pkg.contains("audible") || pkg.contains("podcast") -> "Music & Audio"

                pkg.contains("robinhood") || pkg.contains("usaa") || pkg.contains("chase") || 
                pkg.contains("bank") || pkg.contains("wells") || pkg.contains("citi") || 
                pkg.contains("fidelity") || pkg.contains("venmo") || pkg.contains("cashapp") || 
                pkg.contains("paypal") -> "Finance & Banking"

                pkg.contains("fitbit") || pkg.contains("health") || pkg.contains("fitness") || 
                pkg.contains("strava") || pkg.contains("garmin") || pkg.contains("peloton") -> "Health & Fitness"

                pkg.contains("maps") || pkg.contains("waze") || pkg.contains("uber") || 
                pkg.contains("lyft") -> "Navigation & Travel"

                pkg.contains("keep") || pkg.contains("notion") || pkg.contains("notes") || 
                pkg.contains("docs") || pkg.contains("sheets") || pkg.contains("drive") || 
                pkg.contains("dropbox") -> "Productivity & Notes"
                
                // "gm" only as Gmail's last segment (com.google.android.gm), so other packages
                // holding those two letters fall through to the later lists.
                pkg.endsWith(".gm") || pkg.contains("gmail") || pkg.contains("outlook") || 
                pkg.contains("calendar") -> "Email & Planning"
                
                pkg.contains("ldssa") || pkg.contains("bible") || pkg.contains("books") || 
                pkg.contains("kindle") || pkg.contains("khan") || pkg.contains("duolingo") || 
                pkg.contains("canvas") || pkg.contains("classroom") || pkg.contains("quizlet") || 
                pkg.contains("coursera") || pkg.contains("photomath") -> "Education & Faith"
                
                pkg.contains("gallery") || pkg.contains("photos") || pkg.contains("photoretouching") || 
                pkg.contains("camera") || pkg.contains("vsco") || pkg.contains("lightroom") -> "Photos & Media"
                
                // The exact system packages tested by the fixed rule above never reach this
                // branch. Other names containing "gms" or "systemui" can reach it when the given
                // category was blank or a placeholder.
                pkg.contains("launcher") || pkg.contains("systemui") || pkg.contains("vending") || 
                pkg.contains("clockpackage") || pkg.contains("popupcalculator") || pkg.contains("gms") || 
                pkg.contains("settings") -> "System & Tools"
                
                pkg.contains("game") || pkg.contains("roblox") || pkg.contains("minecraft") || 
                pkg.contains("supercell") || pkg.contains("epicgames") || pkg.contains("clash") -> "Gaming"
                
                else -> "Utilities"
            }
        }

        // Known names are matched ignoring case and mapped to the canonical spellings that
        // getCategoryStyle recognizes; for example "Entertainment" becomes "Streaming & Video".
        // Anything unmatched, such as "Travel", is returned trimmed but otherwise as given, which
        // can differ in case from the canonical names.
        val normalizedCurrent = current.lowercase()
        return when (normalizedCurrent) {
            "social media", "social" -> "Social Media"
            "messaging", "messaging & chat", "messaging & calls", "communication" -> "Messaging & Chat"
            "streaming & video", "entertainment" -> "Streaming & Video"
            "finance & banking", "finance" -> "Finance & Banking"
            "health & fitness", "health" -> "Health & Fitness"
            "productivity & notes", "productivity" -> "Productivity & Notes"
            "education & faith", "education" -> "Education & Faith"
            "system & tools" -> "System & Tools"
            "gaming" -> "Gaming"
            "web browser", "browsing" -> "Web Browser"
            "shopping" -> "Shopping"
            "adult & intimacy", "sensitive & adult" -> "Adult & Intimacy"
            else -> current
        }
    }

    /**
     * Looks up a style by exact, case-sensitive category string. Raw names like "social", or the
     * keyword fallback's "Utilities", therefore get the default style shown as "Tools". Several
     * categories reuse one palette and differ only in display text, for example messaging and
     * health, or productivity and system.
     */
    fun getCategoryStyle(category: String): CategoryStyle {
        // The first branch also accepts "Messaging & Calls", which resolveCategory itself would
        // already have turned into "Messaging & Chat".
        return when (category) {
            "Messaging & Chat", "Messaging & Calls" -> CategoryStyle(
                display = "Messaging",
                badge = "",
                start = Color(0xFFD9DED8),
                end = Color(0xFF2C686C),
                ink = Color(0xFFA9BDBA)
            )
            "Social Media" -> CategoryStyle(
                display = "Social Media",
                badge = "",
                start = Color(0xFFE7D8D5),
                end = Color(0xFF914153),
                ink = Color(0xFFCFAEB1)
            )
            "Email & Planning" -> CategoryStyle(
                display = "Email",
                badge = "",
                start = Color(0xFFE4DBCC),
                end = Color(0xFF7E5716),
                ink = Color(0xFFC8B699)
            )
            "AI & Learning", "Education & Faith" -> CategoryStyle(
                display = if (category == "AI & Learning") "AI & Learning" else "Education",
                badge = "",
                start = Color(0xFFE4DADA),
                end = Color(0xFF7A4A78),
                ink = Color(0xFFC6B2BF)
            )
            "Streaming & Video" -> CategoryStyle(
                display = "Streaming",
                badge = "",
                start = Color(0xFFE5DBCF),
                end = Color(0xFF835428),
                ink = Color(0xFFCAB5A0)
            )
            "Music & Audio" -> CategoryStyle(
                display = "Music",
                badge = "",
                start = Color(0xFFDADDD3),
                end = Color(0xFF336449),
                ink = Color(0xFFABBBAD)
            )
            "Finance & Banking" -> CategoryStyle(
                display = "Finance",
                badge = "",
                start = Color(0xFFDEDDCE),
                end = Color(0xFF536022),
                ink = Color(0xFFB7BA9E)
            )
            "Health & Fitness" -> CategoryStyle(
                display = "Health",
                badge = "",
                start = Color(0xFFD9DED8),
                end = Color(0xFF2C686C),
                ink = Color(0xFFA9BDBA)
            )
            "Navigation & Travel" -> CategoryStyle(
                display = "Navigation",
                badge = "",
                start = Color(0xFFDBDCDB),
                end = Color(0xFF3A5E7F),
                ink = Color(0xFFAEB9C1)
            )
            "Productivity & Notes" -> CategoryStyle(
                display = "Productivity",
                badge = "",
                start = Color(0xFFDEDCD8),
                end = Color(0xFF4F5B66),
                ink = Color(0xFFB6B8B8)
            )
            "Web Browser" -> CategoryStyle(
                display = "Web Browser",
                badge = "",
                start = Color(0xFFDBDCDB),
                end = Color(0xFF3A5E7F),
                ink = Color(0xFFAEB9C1)
            )
            "System & Tools" -> CategoryStyle(
                display = "System",
                badge = "",
                start = Color(0xFFDEDCD8),
                end = Color(0xFF4F5B66),
                ink = Color(0xFFB6B8B8)
            )
            "Photos & Media" -> CategoryStyle(
                display = "Photos",
                badge = "",
                start = Color(0xFFE7D8D5),
                end = Color(0xFF914153),
                ink = Color(0xFFCFAEB1)
            )
            "Gaming" -> CategoryStyle(
                display = "Gaming",
                badge = "",
                start = Color(0xFFE2DADB),
                end = Color(0xFF6A4E7E),
                ink = Color(0xFFC0B3C1)
            )
            "Search & Reference" -> CategoryStyle(
                display = "Search & Reference",
                badge = "",
                start = Color(0xFFE4DBCC),
                end = Color(0xFF7E5716),
                ink = Color(0xFFC8B699)
            )
            "Shopping" -> CategoryStyle(
                display = "Shopping",
                badge = "",
                start = Color(0xFFE7D9D0),
                end = Color(0xFF904732),
                ink = Color(0xFFCFB0A4)
            )
            "Adult & Intimacy" -> CategoryStyle(
                display = "Sensitive",
                badge = "",
                start = Color(0xFFE7D6D2),
                end = Color(0xFF8E2F3B),
                ink = Color(0xFFCEA7A8)
            )
            else -> CategoryStyle(
                display = "Tools",
                badge = "",
                start = Color(0xFFDFDCD8),
                end = Color(0xFF555E6B),
                ink = Color(0xFFB8B9BA)
            )
        }
    }
}
