/*
 * Shows a dialog that explains a day's score. Factor strings such as "Past daily goal: -26" are
 * split by parseScoreFactor into a label and optional points, then listed as rows between a fixed
 * starting value of 100 and the final score. Fixed text on how the score works and three coloured
 * band rows follow. The private SectionLabel, FactorRow and BandRow composables are the dialog's
 * building blocks, and the only state held is the remembered scroll position of the dialog body.
 */
package com.valratec.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * Parse a factor line like "Past daily goal: -26" / "Balanced day: +15" into label and points.
 * A line without a trailing number keeps its whole trimmed text as the label and has no points.
 */
fun parseScoreFactor(raw: String): ScoreFactor {
    // The greedy (.*) makes the label run up to the last colon that is followed only by a number,
    // so "Bed: 9:30: -5" gives label "Bed: 9:30" and points -5. The input is trimmed first, so
    // surrounding spaces never block a match.
    val match = Regex("""^(.*):\s*([+-]?\d+)\s*$""").find(raw.trim())
    return if (match != null) {
        // toIntOrNull returns null when the digits overflow Int, so "X: 99999999999" still splits
        // off the label "X" but has no points.
        ScoreFactor(match.groupValues[1].trim(), match.groupValues[2].toIntOrNull())
    } else {
        // Lines with no trailing number, such as "Balanced day" or "Note: +", fall back to the
        // whole trimmed text as the label.
        ScoreFactor(raw.trim(), null)
    }
}

/**
 * "What's my score?" — explains the number: where the day started, what changed it, how the
 * score works and what the score bands mean.
 *
 * [factors] are the score's factor lines. [bandNames] are the names for the 80–100 / 50–79 / 0–49
 * bands. [onSeeDetails], when given, adds a "See details" action that closes the dialog first.
 */
@Composable
fun ScoreExplainerDialog(
    score: Int?,
    factors: List<String>,
    subjectName: String?,
    isToday: Boolean,
    onDismiss: () -> Unit,
    onSeeDetails: (() -> Unit)? = null,
    bandNames: Triple<String, String, String> = Triple("Balanced day", "Moderate focus", "Attention needed"),
) {
    // Parsing keeps the input order, so the rows appear in the same order as the factor strings.
    val parsed = factors.map(::parseScoreFactor)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Got it", fontWeight = FontWeight.SemiBold) }
        },
        dismissButton = onSeeDetails?.let {
            { TextButton(onClick = { onDismiss(); it() }) { Text("See details") } }
        },
        title = {
            Column {
                // A null or blank subject name falls back to the generic title.
                Text(
                    text = if (subjectName.isNullOrBlank()) "Your Daily Lift" else "Daily Lift · $subjectName",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The subtitle appears only when there is a score, and isToday picks the "so far"
                // wording.
                if (score != null) {
                    Text(
                        text = if (isToday) "$score today so far. It updates through the day."
                        else "$score for this day",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // A null score replaces only the breakdown with a message. The "how it works" text
                // and the band rows below still show.
                if (score == null) {
                    Text(
                        text = "There's no score for this day yet. It appears after a little use on the phone.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                } else {
                    SectionLabel("WHAT CHANGED IT")
                    Surface(
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                        shape = RoundedCornerShape(14.dp),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)),
                    ) {
                        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
                            // The 100 is a fixed display row. The factor points are not summed or
                            // checked against score, and the total row shows score exactly as
                            // passed in.
                            FactorRow("Every day starts at", "100", MaterialTheme.colorScheme.onSurfaceVariant)
                            parsed.forEach { f ->
                                Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
                                // Negative values already carry their minus sign from toString,
                                // while positive values get an explicit "+". For example, -26
                                // shows "-26" in clayLight and 15 shows "+15" in goodEnd. A line
                                // with no points shows an empty value.
                                val (text, color) = when {
                                    f.points == null -> "" to MaterialTheme.colorScheme.onSurfaceVariant
                                    f.points < 0 -> f.points.toString() to EnkrovaColors.clayLight
                                    f.points > 0 -> "+${f.points}" to EnkrovaColors.goodEnd
                                    else -> "0" to MaterialTheme.colorScheme.onSurfaceVariant
                                }
                                FactorRow(f.label, text, color)
                            }
                            // This divider separates the total from the last factor. With an empty
                            // factor list, only the baseline row, one divider and the score row
                            // appear.
                            Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
                            FactorRow("Score", score.toString(), MaterialTheme.colorScheme.onSurface, bold = true)
                        }
                    }
                }

                // The spacer runs after either branch, so the explanation section is always spaced
                // the same way.
                Spacer(Modifier.height(16.dp))
                SectionLabel("HOW THE SCORE WORKS")
                Text(
                    text = "Points come off for screen time over the daily goal, going over app or " +
                        "category limits, phone use during Roost Time (bedtime hours), lots of " +
                        "pickups, a day spent mostly scrolling, streaming or gaming, tries to open " +
                        "blocked sites, and safety alerts. Up to 5 points come back for time spent " +
                        "learning, reading or on fitness. Each part has a cap, so one thing can't " +
                        "sink the whole day.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(10.dp))
                // The ranges and colours are fixed here, and bandNames supplies only the names.
                // Nothing in this dialog matches the current score to a band.
                BandRow("80–100", bandNames.first, EnkrovaColors.good)
                BandRow("50–79", bandNames.second, EnkrovaColors.clay)
                BandRow("0–49", bandNames.third, EnkrovaColors.alert)
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
    )
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(bottom = 6.dp),
    )
}

@Composable
private fun FactorRow(label: String, points: String, pointsColor: Color, bold: Boolean = false) {
    // SpaceBetween combined with the weighted label lets long labels wrap while the points stay
    // right-aligned.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The bold flag affects only the label, because the points text is always bold.
        val weight = if (bold) FontWeight.Bold else FontWeight.Normal
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = weight,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
        // This keeps at least 10dp between a wrapping label and the points.
        Spacer(Modifier.width(10.dp))
        Text(
            text = points,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = pointsColor,
        )
    }
}

@Composable
private fun BandRow(range: String, meaning: String, color: Color) {
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // An 8dp square with a 999dp corner radius draws as a round colour dot. It has no content.
        Surface(
            color = color,
            shape = RoundedCornerShape(999.dp),
            modifier = Modifier.width(8.dp).height(8.dp),
        ) {}
        Spacer(Modifier.width(8.dp))
        // The range and the band name are joined into one line with a middle dot.
        Text(
            text = "$range  ·  $meaning",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
