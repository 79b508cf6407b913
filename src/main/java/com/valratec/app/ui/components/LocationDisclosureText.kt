/*
 * Holds the wording of the location-sharing disclosure as constants and lists, and joins it into
 * one string through FULL so it can be shown as a single block. The button labels AGREE and
 * NOT_NOW are left out of FULL, so a dialog can put them on its buttons.
 */
package com.valratec.app.ui.components

/**
 * Text of the prominent disclosure for sharing this phone's location.
 */
object LocationDisclosureText {
    const val TITLE = "Share this phone's location with your parent"
    val INTRO = "Oak Fledge collects this phone's location and shares it with your parent, " +
        "including when the app is closed or not in use (all the time)."
    const val PURPOSE_HEADER = "YOUR PARENT USES IT TO:"
    val PURPOSES = listOf(
        "See where this phone is right now.",
        "Get an alert when the phone arrives at or leaves places they save, like home or school.",
        "See where the phone has been in the last 7 days."
    )
    val FACTS = listOf(
        "Location history is deleted after 7 days.",
        "Sharing pauses during a privacy break (a Quiet Perch).",
        "You can always see that location is shared in the Oak Fledge notification and in the Oak Fledge app."
    )
    const val NEXT =
        "Next, Android will ask you to allow location. You can turn it off at any time in your phone's Settings, and your parent will see that it is off."

    const val AGREE = "I Understand & Agree"
    const val NOT_NOW = "Not Now"

    /**
     * A getter, so the text is rebuilt on each read. Sections are separated by a blank line, and
     * list items by a single newline. For example, the three PURPOSES become three lines that each
     * start with "• ".
     */
    val FULL: String
        get() = listOf(
            TITLE,
            INTRO,
            PURPOSE_HEADER,
            PURPOSES.joinToString("\n") { "• $it" },
            FACTS.joinToString("\n") { "• $it" },
            NEXT
        ).joinToString("\n\n")
}
