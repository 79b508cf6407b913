/*
 * Draws a full-screen license agreement panel with a header, a scrollable list of ten numbered
 * sections and a bottom button. The composable takes only an onDismiss callback. The round close
 * icon and the full-width button both invoke it, so closing by either path behaves the same.
 * Section text is hardcoded and passed to EulaSectionItem one title/content pair at a time, with
 * paragraph and line breaks embedded as \n inside each string. The only state held here is the
 * body's scroll position.
 */
package com.valratec.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratec.app.ui.theme.EnkrovaColors

/**
 * The caller decides what dismissal means, such as hiding a sheet or navigating back. Nothing here
 * records that the text was opened or read.
 */
@Composable
fun FullEulaViewerContent(
    onDismiss: () -> Unit
) {
    // fillMaxSize lets the header, body and button split the whole available height. The 20 dp
    // padding is applied after the size, so every child is inset on all four sides.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp)
    ) {
        // Modal Header Row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title column all the width the 36 dp close button leaves, so
            // long titles wrap instead of pushing the button off the row. With no free space left
            // over, SpaceBetween only matters if the text is narrow.
            Column(modifier = Modifier.weight(1f)) {
                // Kotlin's uppercase() is locale-invariant, so this label shows the same capitals
                // under any device language. The 1.2 sp letter spacing widens the small label.
                Text(
                    text = "Maple Nest".uppercase(),
                    color = EnkrovaColors.clay,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.2.sp,
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = "End User License Agreement (EULA)",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // The subtitle uses onSurfaceVariant, a lower-emphasis color role than the title's
                // onSurface, so the three header lines read in descending weight.
                Text(
                    text = "Parental Monitoring Agreement & Terms of Service",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // Close Button
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .size(36.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                        shape = CircleShape
                    )
            ) {
                // The icon alone conveys what the button does, so the "Close" description is what
                // screen readers announce for it.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
        }

        // Fixed 14 dp gaps above and below the body keep the scrolling text clear of the header
        // and the button.
        Spacer(modifier = Modifier.height(14.dp))

        // Scrollable EULA Body
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            // These calls sit in a column with weight(1f) and verticalScroll. Column measures
            // unweighted children first, so the Spacer and the 46 dp button get their height
            // before the body takes what remains. This keeps the button pinned at the bottom while
            // only the sections scroll.
            EulaSectionItem(
                title = "1. CUSTODIAL AUTHORITY & HARDWARE OWNERSHIP",
                content = "You represent and warrant under penalty of perjury that you are the biological parent, adoptive parent, or court-appointed legal guardian of the minor child using the Monitored Device.\n\nYou represent and warrant that you are the lawful owner or subscriber of the Monitored Device and cellular plan.\n\nStrict Prohibition: You agree you will NOT install or use this software on any device operated by an adult, spouse, partner, employee, or any person aged 18 or older."
            )

            // Paragraph breaks are \n\n inside one string, not separate items, so EulaSectionItem
            // receives each body whole.
            EulaSectionItem(
                title = "2. VICARIOUS CONSENT UNDER FEDERAL WIRETAP ACT",
                content = "Under the Electronic Communications Privacy Act (18 U.S.C. § 2510 et seq.), intercepting electronic communications without consent is unlawful.\n\nYou expressly invoke and affirm the Doctrine of Vicarious Consent (Pollock v. Pollock, 154 F.3d 601 (6th Cir. 1998)), certifying based on good faith that electronic monitoring is necessary for the minor child's safety, mental wellbeing, and protection against exploitation.\n\nYou affirmatively grant vicarious consent on behalf of your minor child for Maple Nest to collect and analyze usage records and screen activity."
            )

            EulaSectionItem(
                title = "3. STATE WIRETAP LAWS & THIRD-PARTY COMMUNICATIONS",
                content = "Eleven US states (CA, FL, IL, MD, MA, MI, MT, NH, PA, WA, NV) require two-party or all-party consent for recording electronic communications.\n\nYou understand that incoming messages from third parties communicating with your child may be captured during automated visual safety checks.\n\nYou assume full and sole legal responsibility for compliance with all state wiretapping and privacy statutes in your jurisdiction, and agree that Maple Nest provides technological tools, not legal advice."
            )

            // The bullets are literal • characters after \n rather than list components, so adding
            // or changing a bullet means editing the string itself.
            EulaSectionItem(
                title = "4. AGE OF MAJORITY & MANDATORY REMOVAL",
                content = "All monitoring rights and vicarious consent terminate immediately upon the minor reaching the legal age of majority:\n• 18 years in 48 US states & DC\n• 19 years in Alabama and Nebraska\n\nYou agree to promptly uninstall and deactivate Maple Nest when the minor turns 18 (or 19). Continued monitoring of an adult without written consent violates 18 U.S.C. § 1030."
            )

            EulaSectionItem(
                title = "5. PROHIBITION OF STALKERWARE & SPYWARE",
                content = "Maple Nest is strictly engineered and licensed as a transparent family accountability tool. It is NOT spyware or stalkerware.\n\nThe app displays active status notifications, transparent Glass Box audit metrics, and wellbeing feedback to the child. Any attempt to use Maple Nest for surreptitious or domestic surveillance violates this agreement and may be reported to law enforcement."
            )

            // The retention periods in this body are display text only. Nothing in this function
            // schedules or enforces them.
            EulaSectionItem(
                title = "6. PRIVACY, AI ANALYSIS & COPPA DISCLOSURE",
                content = "For children under 13, pairing the device constitutes Verifiable Parental Consent (VPC) under COPPA.\n\nScreen activity and safety metadata are analyzed via encrypted transport by Google Gemini AI (gemini-3.8-flash) operating strictly under commercial non-training API terms.\n\nVisual screen checks are stored in private, cryptographically signed storage with automated purging:\n• Routine checks auto-delete in 24 hours.\n• Flagged risk alerts auto-delete in 7 days.\n\nMaple Nest NEVER sells, rents, or monetizes minor data."
            )

            // The clauses are typed as 1. to 4. on separate lines inside the string, so inserting
            // a clause means renumbering the following ones by hand.
            EulaSectionItem(
                title = "7. INDEMNIFICATION & HOLD HARMLESS",
                content = "To the maximum extent permitted by law, you agree to defend, indemnify, and hold harmless Maple Nest, its founders, and contractors from any claims, lawsuits, or damages arising from:\n1. Installation on devices not owned by you;\n2. Any alleged violation of federal or state wiretapping statutes (including third-party claims);\n3. Custody disputes or domestic litigation;\n4. Continued monitoring past the age of majority."
            )

            EulaSectionItem(
                title = "8. DISCLAIMER OF WARRANTIES & LIABILITY",
                content = "The service is provided 'AS IS'. Maple Nest is an accountability companion, not an emergency dispatch service, and cannot replace active parental supervision. Total cumulative liability is limited to amounts paid by you in the preceding 12 months."
            )

            EulaSectionItem(
                title = "9. BINDING ARBITRATION & CLASS WAIVER",
                content = "All disputes shall be resolved by confidential, binding individual arbitration under American Arbitration Association (AAA) rules. You waive any right to participate in a class or representative action."
            )

            // Section numbers are part of each title string, and the order of these calls is the
            // display order. Moving a section therefore also means changing its number.
            EulaSectionItem(
                title = "10. LEGAL CONCLUSION & JURISDICTION",
                content = "This agreement is governed by the laws of the United States. If any provision is deemed unenforceable, the remaining provisions remain in full force and effect."
            )
        }

        // The button below uses a 999 dp corner radius. Compose scales oversized corners down to
        // fit the shape, here to half of the 46 dp height, or 23 dp, which gives fully rounded
        // ends at any width.
        Spacer(modifier = Modifier.height(14.dp))

        // Full-width Dismiss Button
        Button(
            onClick = onDismiss,
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp),
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            )
        ) {
            // contentDescription is null because the Text beside it already labels the button. The
            // 18 dp size keeps the icon well inside the 46 dp height.
            Icon(imageVector = Icons.Default.Check, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(modifier = Modifier.width(6.dp))
            // Pressing this runs the same onDismiss as the close icon. Only the wording differs,
            // and no acceptance flag is set in this code.
            Text(text = "I have read and understood", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        }
    }
}
