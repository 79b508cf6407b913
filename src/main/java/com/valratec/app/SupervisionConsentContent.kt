/*
 * Renders the first numbered section of the consent dialog, laid out like
 * `AiScreeningConsentContent`: a padded column with a header, a long disclosure and a check row.
 * The text describes supervision through Android's Accessibility Service. The row is bound to
 * `accessibilityAuthorized`, a state object that the caller creates and reads back. Implementing
 * `@Composable (ColumnScope) -> Unit` lets an instance stand in for a card's content lambda.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

// Section 1 of the parent consent dialog - supervision on the child's phone (Accessibility).
internal class SupervisionConsentContent(
    private val bodyStyle: TextStyle,
    private val accessibilityAuthorized: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        // The 16 dp padding and 10 dp gaps are the same values the AI screening section uses, so
        // both sections are spaced alike.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Passing 1 orders this section before the AI screening section, which passes 2.
            ConsentSectionHeader(1, "Supervision on your child's phone")
            // Each `\n\n` pair splits the disclosure into paragraphs inside one `Text`, and
            // `onSurfaceVariant` gives the body a secondary colour beside the header.
            Text(
                text = "Oak Fledge is a parental control and family wellbeing app. It is " +
                    "not an assistive tool for people with disabilities.\n\n" +
                    "Under Google Play's parental control exception, Oak Fledge uses " +
                    "Android's Accessibility Service on your child's phone to see which " +
                    "app is open, take periodic screenshots to check for safety " +
                    "risks, enforce screen time limits, lock restricted apps at " +
                    "bedtime and flag serious safety concerns.\n\n" +
                    "In browsers and social apps, the screen is also checked on the " +
                    "phone every few seconds for explicit images. Those checks never " +
                    "leave the phone unless something is found. Adult websites and " +
                    "private (incognito) tabs are closed, and you're told.\n\n" +
                    "You'll also see which websites and pages your child visits (kept " +
                    "30 days) and when new apps are installed, and you can block " +
                    "sites or set time limits.\n\n" +
                    "Oak Fledge never records phone calls, captures passwords or acts " +
                    "inside apps for your child. Banking and medical apps are always " +
                    "excluded (The Hollow, Private Zones).\n\n" +
                    "A notification is always shown on your child's phone, so " +
                    "monitoring is never hidden.",
                style = bodyStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The row receives the current flag and a lambda that writes the new value into
            // `accessibilityAuthorized`. The caller sees that write through the shared state, and
            // this row recomposes with the updated value.
            ConsentCheckRow(
                accessibilityAuthorized.value,
                { accessibilityAuthorized.value = it },
                "I allow Oak Fledge to use Android's Accessibility Service " +
                    "on my child's phone for parental supervision.",
            )
        }
    }
}
