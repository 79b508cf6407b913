/*
 * Fixed wording for the accessibility disclosure: a title, the body text and the two button
 * labels, all compile-time constants so they can be used wherever a constant is needed.
 */
package com.valratec.app.ui.components

/** Text of the prominent disclosure shown before the child turns on the accessibility service. */
object AccessibilityDisclosureText {
    const val TITLE = "Oak Fledge uses the Accessibility Service"
    /**
     * The body is a single string joined with +; "\n\n" separates paragraphs and each "•" line is
     * a bullet, so the text depends on the view showing newlines as written.
     */
    const val FULL =
        "Oak Fledge is a parental control app, not an assistive tool. Your parent set it up on " +
            "this phone, and it uses Android's Accessibility Service to:\n\n" +
            "• See which app is open, so screen time limits and bedtime (Roost Time) work.\n" +
            "• Check the screen for serious safety risks, such as explicit images, and tell your " +
            "parent when one is found.\n" +
            "• Show your parent which websites you visit.\n\n" +
            "It never records calls, reads passwords or acts inside apps for you. Banking and " +
            "medical apps are always left out. A notification always shows that Oak Fledge is on.\n\n" +
            "Next, Android's Accessibility settings open: turn on Oak Fledge there."
    const val BUTTON_AGREE = "I Understand & Agree"
    const val BUTTON_THANKS = "No, Thanks"
}
