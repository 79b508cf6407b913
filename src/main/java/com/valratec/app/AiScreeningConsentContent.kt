/*
 * Renders the second numbered section of the consent dialog as a composable function object, so an
 * instance can be used as a card's `ColumnScope` content. It shows a header, a disclosure about
 * screen content being sent to Google Gemini, and a check row bound to `geminiAiOptIn`. The caller
 * owns that state and reads the same object to learn the parent's choice.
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

// Section 2 of the parent consent dialog - AI safety screening (Google Gemini).
internal class AiScreeningConsentContent(
    private val bodyStyle: TextStyle,
    private val geminiAiOptIn: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The number 2 places this section after `SupervisionConsentContent`, which passes 1
            // to the same header.
            ConsentSectionHeader(2, "AI safety screening (Google Gemini)")
            Text(
                text = "To spot serious risks such as explicit content, predatory " +
                    "contact, bullying or self-harm, Oak Fledge sends screen content " +
                    "to the Google Gemini API (gemini-3.8-flash), which acts as our data " +
                    "processor.\n\n" +
                    "This runs under paid commercial terms: no human review, no data " +
                    "kept by Google after the check, and no training of AI models on " +
                    "your child's data. Everything is encrypted in transit (TLS 1.3).\n\n" +
                    "AI screening is the core of how Oak Fledge keeps children safe, so " +
                    "this consent is required to add a phone.",
                style = bodyStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The row gets the current value and a setter, so it holds no state of its own.
            // Because `value` is read during composition, a toggle recomposes this row with the
            // new choice.
            ConsentCheckRow(
                geminiAiOptIn.value,
                { geminiAiOptIn.value = it },
                "I consent to AI safety screening of my child's screen " +
                    "content by Google Gemini.",
            )
        }
    }
}
