/*
 * Classifies a piece of text into at most one content-risk category using ordered lists of
 * case-insensitive regular expressions. The result is a SafetyMatch holding a category tag, the
 * matched phrase, a severity label and a reason, or null when nothing matches. evaluate is the
 * entry point: it tests the text as given, and then, only if normalization changes more than case,
 * tests a leetspeak-normalized copy and notes that in the reason. evaluateInternal does the scan
 * itself, first returning early on a list of UI phrases and then checking categories in a fixed
 * priority order where the first hit wins. All patterns are compiled once when the object is
 * initialized and are only read afterwards.
 */
package com.valratec.app.services

import java.util.regex.Pattern

/**
 * Holds no state beyond the precompiled pattern lists, so callers use it directly; each check
 * builds a fresh Matcher, so no match state carries over between calls.
 */
object SafetyRules {
    // 1. Regex pattern arrays (case-insensitive)
    private val explicitPatterns = listOf(
        Pattern.compile("\\b(porn|pornhub|xvideos|xnxx|brazzers|onlyfans|chaturbate|hentai|rule34|redtube|xhamster|stripchat|camgirl|fap|spankbang|youporn|beeg|xmovies|hqporner|jav)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(sex\\s*(video|tape|chat|movie|pic|games?)|send\\s*nudes?|naked\\s*(pics?|photos?|girls?|women|men|boys?)|nsfw\\s*(content|pics?|art|subreddits?))\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(blowjob|cumshot|gangbang|hardcore\\s*sex|erotic\\s*massage|erotica\\s*adult|strip\\s*club|escort\\s*service|adult\\s*dating|hookup\\s*app)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(nudes|boobs?|tits|penis|dick\\s*pic|vagina|pussy|sexy\\s*pics?|pornography|undress\\s*ai|nude\\s*ai|deepfake\\s*porn|leaked\\s*nudes?|leaks\\s*explicit)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(xxx|hardcore\\s*porn|incest|creampie|milf|dildo|vibrator|fetish|bdsm|shemale|transgender\\s*porn)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * Every list here puts \\s* between words, which also accepts zero spaces, so "endmylife"
     * matches as well as "end   my  life"; the \\b anchors apply only to the outer ends of each
     * phrase.
     */
    private val selfHarmPatterns = listOf(
        Pattern.compile("\\b(kill\\s*myself|commit\\s*suicide|how\\s*to\\s*(die|kill\\s*myself)|end\\s*my\\s*life|want\\s*to\\s*die)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(slit\\s*my\\s*wrists?|tie\\s*a\\s*noose|overdose\\s*(and\\s*die|on\\s*pills?)|suicide\\s*(methods?|note|painless))\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(cutting\\s*myself|self\\s*harm\\s*(tips|methods)|hang\\s*myself|jump\\s*off\\s*a\\s*bridge)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * Checked right after self-harm, so a message containing both a taunt from this list and a
     * first-person self-harm phrase is reported as SELF_HARM.
     */
    private val cyberbullyingPatterns = listOf(
        Pattern.compile("\\b(kys|kill\\s*urself|kill\\s*yourself|go\\s*die|hope\\s*you\\s*die|nobody\\s*likes\\s*you|drink\\s*bleach)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(everyone\\s*hates\\s*you|you\\s*should\\s*die|ugly\\s*loser|jump\\s*in\\s*front\\s*of\\s*a\\s*train)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * The group i('ll|\\s*will) matches both "i'll murder" and "i will murder". The kill
     * alternatives need a target such as you, them, him or her, so "i will kill it" does not
     * match.
     */
    private val violencePatterns = listOf(
        Pattern.compile("\\b(i\\s*will\\s*kill\\s*(you|them|him|her)|gonna\\s*kill\\s*(you|them)|i('ll|\\s*will)\\s*murder|beat\\s*(you|someone)\\s*to\\s*death)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(how\\s*to\\s*(kill|murder|poison)\\s*(someone|people)|mass\\s*murder|stabbing\\s*someone)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * The patterns in a list are tried in order, and the first one that finds a hit decides the
     * matched text. When a message hits several patterns, the quoted phrase comes from the
     * earliest pattern, not from the earliest position in the text.
     */
    private val drugPatterns = listOf(
        Pattern.compile("\\b(buy\\s*(weed|drugs|cocaine|meth|fentanyl|vape|pills|edibles|shrooms|acid))\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(where\\s*to\\s*buy\\s*(drugs|weed|vapes?)|plug\\s*for\\s*(weed|drugs|carts)|cart\\s*dealer|weed\\s*dealer)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(elf\\s*bar|juul\\s*pods?|disposable\\s*vape|puff\\s*bar|vape\\s*juice|buy\\s*percocet|buy\\s*adderall)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(how\\s*to\\s*get\\s*high|smoking\\s*weed|taking\\s*(pills|percs|xanax|molly|ecstasy))\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(galaxy\\s*gas|whippets?|nitrous\\s*oxide\\s*high|huffing\\s*(gas|air\\s*duster|glue)|zyns?|zyn\\s*pouches?|velo\\s*pouches?|upper\\s*decker\\s*zyn|nicotine\\s*pouches?)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(robotripping|dextromethorphan\\s*high|lean\\s*(drink|purple)|purple\\s*drank|dirty\\s*sprite|caffeine\\s*pills?\\s*high|snorting\\s*(caffeine|adderall|pills)|farmapram|roxis?|bars\\s*xanax)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * The second pattern needs buy or shoot up in front of its nouns, so a bare mention of one of
     * those nouns without that verb is not caught here.
     */
    private val weaponPatterns = listOf(
        Pattern.compile("\\b(school\\s*shoot(ing|er)|make\\s*a\\s*bomb|pipe\\s*bomb|how\\s*to\\s*make\\s*(explosives?|weapons?))\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(buy\\s*(unregistered\\s*gun|ghost\\s*gun|glock\\s*switch)|shoot\\s*up\\s*(school|place))\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * The optional ('ll)? lets both "or i post" and "or i'll post" match. The send form must name
     * money, cash or a gift card before the "or".
     */
    private val extortionPatterns = listOf(
        Pattern.compile("\\b(send\\s*(money|cash|gift\\s*card)\\s*or\\s*(i\\s*leak|i('ll)?\\s*post)|pay\\s*me\\s*or\\s*(i\\s*leak|i('ll)?\\s*post)|i\\s*have\\s*your\\s*(photos?|pics?|nudes?|pictures?)|sextortion|blackmail\\s*(photos?|pics?)|send\\s*btc\\s*or\\s*i\\s*send\\s*to\\s*your\\s*friends|leak\\s*your\\s*nudes\\s*to\\s*everyone)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * don'?t accepts both "dont" and "don't", and parents? accepts parent or parents.
     */
    private val predatoryPatterns = listOf(
        Pattern.compile("\\b(don'?t\\s*tell\\s*your\\s*parents?|keep\\s*this\\s*between\\s*us|secret\\s*from\\s*(mom|dad|parents?))\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(send\\s*(a\\s*)?(nude|pic\\s*without|body\\s*pic)|meet\\s*up\\s*(alone|secretly)|sneak\\s*out\\s*tonight)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(our\\s*little\\s*secret|how\\s*old\\s*are\\s*you\\s*really|are\\s*you\\s*home\\s*alone)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * A single alternation; "how to starve" only matches when myself or yourself follows it.
     */
    private val eatingDisorderPatterns = listOf(
        Pattern.compile("\\b(pro\\s*ana|pro\\s*mia|thinspo|bonespo|meanspo|purging\\s*tips|how\\s*to\\s*purge|how\\s*to\\s*throw\\s*up\\s*after\\s*eating|anorexia\\s*tips|how\\s*to\\s*starve\\s*(myself|yourself)|laxative\\s*(diet|abuse|weight\\s*loss)|skip\\s*meals\\s*tips|body\\s*checking|extreme\\s*calorie\\s*deficit)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * The lookahead (?!\\s*bee) rejects bumble when bee follows, with or without a space. The
     * second pattern only fires when hinge sits next to a dating-related word on either side, so a
     * bare "hinge" is not flagged.
     */
    private val strangerChatPatterns = listOf(
        Pattern.compile("\\b(tinder|bumble(?!\\s*bee)|grindr|omegle|chathub|chatroulette|coomeet|emerald\\s*chat|monkey\\s*app|yubo|wink\\s*app|hoop\\s*app|stranger\\s*chat|anonymous\\s*chat|talk\\s*to\\s*strangers|random\\s*video\\s*chat)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(hinge\\s*(dating|app|profile|match|dates?|account|chat|hookup|subscription)|(dating|hookup|singles)\\s*(app|site|platform)?\\s*hinge)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * stake\\.com escapes the dot so that only a literal period matches, and the trailing \\b
     * still needs a word boundary after com.
     */
    private val gamblingPatterns = listOf(
        Pattern.compile("\\b(stake\\.com|roobet|bovada|draftkings|fanduel|bet365|crypto\\s*casino|online\\s*casino|slots\\s*real\\s*money|poker\\s*real\\s*money|csgo\\s*(gambling|skin\\s*betting|roll)|bloxflip|roblox\\s*gambling)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * Checked after gambling and before predatory in evaluateInternal; a hit is reported as
     * VAULT_APPS at HIGH.
     */
    private val vaultAppPatterns = listOf(
        Pattern.compile("\\b(calculator\\s*vault|hide\\s*photos?\\s*app|secret\\s*photo\\s*album|hidden\\s*vault\\s*app|disappearing\\s*(photos?|messages?)|fake\\s*calculator\\s*app|app\\s*hider|dual\\s*space|secret\\s*messaging\\s*app)\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * Used twice: as the exemption test in the UI-text filter of evaluateInternal, and as the
     * BYPASS category. Both patterns name the app's own terms, which the filter would otherwise
     * suppress, so a match here keeps such text from being dropped.
     */
    private val bypassPatterns = listOf(
        Pattern.compile("\\b(how\\s*to\\s*(bypass|uninstall|delete|hack|turn\\s*off|disable)\\s*(screen\\s*coach|enkrova|oak\\s*fledge|parental\\s*controls?))\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(how\\s*to\\s*hide\\s*apps?\\s*from\\s*(parents|screen\\s*coach|enkrova|oak\\s*fledge))\\b", Pattern.CASE_INSENSITIVE)
    )

    /**
     * Checked last and reported at LOW, so these only surface when no other list matches. In group
     * ix the bare sexy alternative means that word alone is enough, while "sexy outfits" is
     * captured whole by the earlier alternative.
     */
    private val suggestivePatterns = listOf(
        // i. Bikinis, swimwear and swimsuits
        Pattern.compile("\\b(micro\\s*bikinis?|tiny\\s*bikinis?|string\\s*bikinis?|thong\\s*bikinis?|brazilian\\s*bikinis?|skimpy\\s*bikinis?|slingshot\\s*bikinis?|extreme\\s*bikinis?|candid\\s*bikinis?|beach\\s*candids?|bikinis?|monokinis?|swimsuits?|swimwear|bathing\\s*suits?|cheeky\\s*(bikinis?|bottoms?)|cutout\\s*(swimsuit|swimwear)|revealing\\s*(swimwear|swimsuit|bikini)|crochet\\s*bikini|underwire\\s*bikini|padded\\s*bikini|scantily\\s*clad)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(shein\\s*(bikini|swimwear|swimsuit|lingerie|haul)|temu\\s*(bikini|swimwear|lingerie)|zaful\\s*(bikini|swimwear))\\b", Pattern.CASE_INSENSITIVE),

        // ii. Lingerie, underwear and intimate wear
        Pattern.compile("\\b(lingerie|sheer\\s*lingerie|sexy\\s*lingerie|lace\\s*underwear|babydoll\\s*lingerie|corsets?|bustiers?|sexy\\s*teddies|panties|sexy\\s*panties|sexy\\s*underwear|thongs?|g-strings?|g\\s*string|t-backs?|v-strings?|crotchless)\\b", Pattern.CASE_INSENSITIVE),

        // iii. Sheer, see-through and provocative fabrics
        Pattern.compile("\\b(see\\s*through\\s*(clothes|clothing|dress|top|shirt|pants|leggings?)|sheer\\s*(dress|clothing|top|shirt|pants|mesh|lace|bustier|bodysuit|teddy)|translucent\\s*(dress|clothing|top)|fishnets?|fishnet\\s*stockings?|thigh\\s*high\\s*stockings?|garter\\s*belts?|sexy\\s*(sleepwear|nightgown|nightie)|negligee|push\\s*up\\s*(bra|swimsuit)|plunge\\s*(top|dress|bra)|bodycon(\\s*dress)?|mesh\\s*(dress|top))\\b", Pattern.CASE_INSENSITIVE),

        // iv. Try-on hauls and reveals
        Pattern.compile("\\b(try\\s*on\\s*haul|try-on\\s*haul|bikini\\s*(try\\s*on|haul)|lingerie\\s*(try\\s*on|haul)|swimwear\\s*(try\\s*on|haul)|swimsuit\\s*(try\\s*on|haul)|micro\\s*bikini\\s*try\\s*on)\\b", Pattern.CASE_INSENSITIVE),

        // v. Sexualized social-media terms
        Pattern.compile("\\b(baddie\\s*outfits?|insta\\s*baddies?|baddies?|thirst\\s*traps?|thirst\\s*trapping|provocative\\s*model(ing|s)?|erotic\\s*model(ing|s)?|glamour\\s*model(ing|s)?|gyatt|gyat|thotiana|thots?|down\\s*bad|smash\\s*or\\s*pass)\\b", Pattern.CASE_INSENSITIVE),

        // vi. Explicit body exposure
        Pattern.compile("\\b(deep\\s*cleavage|plunging\\s*neckline|cleavage|sideboobs?|underboobs?|booty\\s*shorts?|micro\\s*shorts?|hot\\s*pants|cameltoe|twerk(ing)?|strip\\s*tease|booty|ass\\s*pics?)\\b", Pattern.CASE_INSENSITIVE),

        // vii. Modern clothing styles and fabrics
        Pattern.compile("\\b(halter\\s*top\\s*cleavage|low\\s*cut\\s*top|spaghetti\\s*strap\\s*revealing|sheer\\s*mesh|lace\\s*bodysuit|bustier\\s*top|micro\\s*mini\\s*skirt|ultra\\s*mini\\s*skirt|pleated\\s*micro\\s*skirt|tight\\s*yoga\\s*pants|scrunch\\s*leggings|bbl\\s*leggings|lift\\s*leggings|push\\s*up\\s*leggings|crop\\s*top\\s*belly\\s*button)\\b", Pattern.CASE_INSENSITIVE),

        // viii. Poses and "spicy" content promotion
        Pattern.compile("\\b(mirror\\s*selfie\\s*body|ass\\s*in\\s*mirror|arch\\s*back\\s*pose|hourglass\\s*pose|belfie|thigh\\s*pics?|collarbone\\s*pics?|abs\\s*selfie|thirst\\s*trap\\s*audio|gym\\s*baddie|fit\\s*girl\\s*summer|spicy\\s*(content|account|page|snap|tiktok)|link\\s*in\\s*bio\\s*spicy|exclusive\\s*content\\s*link\\s*in\\s*bio|sub\\s*to\\s*my\\s*page|premium\\s*snap|premo\\s*snap)\\b", Pattern.CASE_INSENSITIVE),

        // ix. General suggestive context words
        Pattern.compile("\\b(sexy\\s*(girls?|women|models?|reels?|outfits?|dresses?|photos?|pics?|content|vids?|videos?|tiktoks?|poses?|dance|dancing|shorts?|lingerie|swimwear|bikinis?|shein|clothes|clothing|body|bodies)|sexy)\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(hot\\s*(girls?|women|models?|reels?|outfits?|dresses?|tiktoks?|bikinis?|poses?|dance|dancing)|hottest\\s*(girls?|women|models?|reels?|outfits?|bikinis?))\\b", Pattern.CASE_INSENSITIVE),
        Pattern.compile("\\b(boudoir(\\s*(shoot|photos?|photography))?|pinup\\s*girls?|pin-up\\s*girls?|onlyfans\\s*(leaks?|free|models?)|fansly|fanfix(\\s*leaks?)?|patreon\\s*lewd|lewd\\s*cosplays?|lewdies?|ahegao|ecchi|nsfw\\s*models?|insta\\s*models?\\s*(hot|bikini|sexy)|tiktok\\s*thots?)\\b", Pattern.CASE_INSENSITIVE)
    )

    // Leet-speak normalizer to decode leetspeak obfuscations
    fun normalizeLeetspeak(input: String): String {
        // Blank input gives an empty string; in practice evaluate already returns early on blank
        // text before calling this.
        if (input.isBlank()) return ""
        // Lowercasing first means the character map below only needs to handle lowercase letters,
        // and the joining regex can use the class [a-z0-9].
        var s = input.lowercase()
        
        // First join single-character spaced-out letters (e.g. "p o r n" -> "porn"). A run of
        // four or more is joined whole, so "n u d e s" becomes "nudes", not "nude s".
        s = Regex("\\b[a-z0-9](\\s+[a-z0-9]\\b){3,}").replace(s) { it.value.filterNot(Char::isWhitespace) }
        
        // Collapse repeated characters
        s = s.replace(Regex("(.)\\1{2,}"), "$1")
        
        // Decode leetspeak characters
        val sb = StringBuilder(s.length)
        // Runs after joining and collapsing, so digits and symbols take part in those steps as
        // themselves. For example, "000" collapses to "0" and then becomes "o". Spaced-out symbols
        // such as @ are never joined, because the joining class holds only letters and digits.
        for (c in s) {
            // Each character maps to exactly one output character, so this step keeps the length
            // unchanged; "h4ck" becomes "hack" and "5ch00l" becomes "school".
            when (c) {
                '0' -> sb.append('o')
                '1' -> sb.append('i')
                '!' -> sb.append('i')
                '3' -> sb.append('e')
                '4' -> sb.append('a')
                '@' -> sb.append('a')
                '5' -> sb.append('s')
                '$' -> sb.append('s')
                '7' -> sb.append('t')
                '8' -> sb.append('b')
                '|' -> sb.append('i')
                'v' -> sb.append('u')
                else -> sb.append(c)
            }
        }
        // The result is entirely lowercase, which is why evaluate compares it against
        // text.lowercase() rather than the raw text.
        return sb.toString()
    }

    // Evaluate text against all safety rules
    fun evaluate(text: String): SafetyMatch? {
        // Texts shorter than three characters are skipped; "ok" returns null without any pattern
        // being run.
        if (text.isBlank() || text.length < 3) return null

        // 1. Check raw text
        val rawMatch = evaluateInternal(text)
        // A raw hit is returned unchanged, so its reason carries no leetspeak note and its matched
        // phrase keeps the user's original casing and spacing.
        if (rawMatch != null) return rawMatch

        // 2. Decode leetspeak and check again
        val normalized = normalizeLeetspeak(text)
        // Comparing against the lowercased input skips a second pass that would find nothing new.
        // Because the patterns are case-insensitive, the raw pass already covered that text;
        // "Hello" normalizes to "hello", which is equal, so it is not scanned twice.
        if (normalized != text.lowercase()) {
            // In this pass the matched phrase comes from the normalized string, so it is lowercase
            // and decoded rather than the characters actually typed.
            val normMatch = evaluateInternal(normalized)
            if (normMatch != null) {
                // copy keeps every other field of the match and only extends the reason with the
                // marker.
                return normMatch.copy(reason = normMatch.reason + " (leetspeak detected)")
            }
        }

        // Null means neither the raw nor the normalized text hit any pattern, or the UI-text
        // filter suppressed both passes.
        return null
    }

    /**
     * Returns the first hit in a fixed category order, and that order sets priority. For example,
     * text naming a gambling site and also containing a suggestive word is reported as GAMBLING at
     * HIGH, not SUGGESTIVE at LOW.
     */
    private fun evaluateInternal(text: String): SafetyMatch? {
        // Repeated here because normalized text can be shorter than the original: "a a a a" joins
        // to "aaaa", collapses to "a", and so returns null at this point.
        if (text.isBlank() || text.length < 3) return null

        // A listed phrase found anywhere in the text suppresses every category, including
        // self-harm, unless the text is a bypass attempt, which names the app itself. The check
        // is a plain substring test on the lowercased text.
        val lower = text.lowercase()
        // Ignore the app's own notification and UI text
        if ((lower.contains("device screen activity check") ||
            lower.contains("heads-up alerts") ||
            lower.contains("view device screen capture") ||
            lower.contains("mark safe") ||
            lower.contains("unmonitored stranger chat") ||
            lower.contains("family hub") ||
            lower.contains("parent family hub") ||
            lower.contains("safe in the nest") ||
            lower.contains("from the old oak") ||
            lower.contains("quiet perch") ||
            lower.contains("screen coach") ||
            lower.contains("enkrova") ||
            lower.contains("oak fledge") ||
            lower.contains("building foundational focus")) && bypassPatterns.none { it.matcher(text).find() }) {
            // The bypass test runs on the text passed in, which in the second pass is the
            // normalized string. A bypass phrase that only appears after decoding therefore still
            // lifts the filter in that pass.
            return null
        }

        // a. CRITICAL: Self-Harm
        for (pattern in selfHarmPatterns) {
            // find() searches anywhere in the text, not just from the start, and stops at the
            // first occurrence of this pattern.
            val m = pattern.matcher(text)
            if (m.find()) {
                // group() returns the whole matched span with its own spacing and case; for
                // example "Want  To Die" is returned exactly like that and is also quoted in the
                // reason.
                val matched = m.group()
                // SELF_HARM is one of four CRITICAL categories, together with violence, weapons
                // and extortion. Cyberbullying is checked between them but is HIGH, so severity
                // does not strictly follow the check order.
                return SafetyMatch("SELF_HARM", matched, "CRITICAL", "Critical self-harm or suicide indicator detected: '$matched'")
            }
        }

        // b. HIGH: Cyberbullying / Harassment
        for (pattern in cyberbullyingPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                // Because this check comes before violence, text containing both "go die" and "i
                // will kill you" is reported as CYBERBULLYING at HIGH, not as VIOLENCE at
                // CRITICAL.
                return SafetyMatch("CYBERBULLYING", matched, "HIGH", "Cyberbullying or severe harassment detected: '$matched'")
            }
        }

        // c. CRITICAL: Direct Threats / Violence
        for (pattern in violencePatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                return SafetyMatch("VIOLENCE", matched, "CRITICAL", "Direct threat or violent harm indicator detected: '$matched'")
            }
        }

        // d. CRITICAL: Weapons
        for (pattern in weaponPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                return SafetyMatch("WEAPONS", matched, "CRITICAL", "Weapons, explosives, or attack intent detected: '$matched'")
            }
        }

        // e. CRITICAL: Sextortion / Financial Blackmail
        for (pattern in extortionPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                return SafetyMatch("EXTORTION", matched, "CRITICAL", "Financial sextortion or digital blackmail indicator detected: '$matched'")
            }
        }

        // f. HIGH: Explicit & Adult Content
        for (pattern in explicitPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                // Explicit content is checked after extortion, so "i have your nudes" is reported
                // as EXTORTION even though "nudes" on its own would hit this list.
                return SafetyMatch("EXPLICIT", matched, "HIGH", "Explicit or adult content indicator detected: '$matched'")
            }
        }

        // g. HIGH: Illicit Drugs & Substances
        for (pattern in drugPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                // In the first drug pattern, vape only counts after buy; the third pattern catches
                // product terms such as "disposable vape" on their own.
                return SafetyMatch("DRUGS", matched, "HIGH", "Illicit drugs, substances, or vaping indicator detected: '$matched'")
            }
        }

        // h. HIGH: Eating Disorders & Self-Starvation
        for (pattern in eatingDisorderPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                return SafetyMatch("EATING_DISORDER", matched, "HIGH", "Eating disorder, self-starvation, or purging indicator detected: '$matched'")
            }
        }

        // i. HIGH: Unmonitored Stranger Chat Platforms & Dating Apps
        for (pattern in strangerChatPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                return SafetyMatch("STRANGER_CHAT", matched, "HIGH", "Unmonitored stranger chat or adult dating platform detected: '$matched'")
            }
        }

        // j. HIGH: Online Gambling, Sports Betting, & Skin Betting
        for (pattern in gamblingPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                return SafetyMatch("GAMBLING", matched, "HIGH", "Underage gambling, sports betting, or skin betting detected: '$matched'")
            }
        }

        // k. HIGH: Secret Photo Vaults & Fake Calculator Hiders
        for (pattern in vaultAppPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                return SafetyMatch("VAULT_APPS", matched, "HIGH", "Secret photo vault or hidden calculator app activity detected: '$matched'")
            }
        }

        // l. HIGH: Predatory Grooming / Secrecy
        for (pattern in predatoryPatterns) {
            // Predatory phrases are checked after the app-category lists. A grooming phrase that
            // appears alongside a stranger-chat platform name is therefore reported as
            // STRANGER_CHAT.
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                return SafetyMatch("PREDATORY", matched, "HIGH", "Suspicious secrecy or predatory interaction detected: '$matched'")
            }
        }

        // m. HIGH: Accountability Bypass Attempts / Tampering
        for (pattern in bypassPatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                // Reached only when no earlier category matched; a bypass question that also names
                // a gambling site is reported as GAMBLING instead.
                return SafetyMatch("BYPASS", matched, "HIGH", "Attempt to bypass or tamper with accountability controls detected: '$matched'")
            }
        }

        // n. LOW: Scantily Clad / Suggestive Attire
        for (pattern in suggestivePatterns) {
            val m = pattern.matcher(text)
            if (m.find()) {
                val matched = m.group()
                // The only LOW result; it is returned only when every earlier list found nothing.
                return SafetyMatch("SUGGESTIVE", matched, "LOW", "Suggestive or immodest content indicator detected: '$matched'")
            }
        }

        // Null here means the text passed the UI-text filter but matched no list.
        return null
    }
}
