/*
 * Draws a score gauge: a 270-degree track, an animated gradient progress arc, a centred number
 * with a status pill, an optional "how it's worked out" link and an optional insight card. The
 * score is clamped to 0..100 and turned into a 0..1 target. An Animatable tweens toward that
 * target each time the score changes, and the same animated value sets both the arc sweep and the
 * number shown, so the two move together. Score bands pick the gradient, label and status colour
 * that the halo, arc and pill share. The system dark setting swaps the track, watermark, link and
 * card colours.
 */
package com.valratec.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratec.app.ui.theme.EnkrovaColors
import kotlin.ranges.coerceIn

/**
 * The central daily-balance gauge.
 *
 *  - Track colour uses ink2 in dark mode and translucent sand in light mode
 *  - Growth-ring watermark drawn as faint arcs inside the ring
 *  - All gradient colours from EnkrovaColors, not hardcoded
 *  - Score=null state handled gracefully ("—" in place of a number)
 */
@Composable
fun DailyBalanceRing(
    score: Int?,
    modifier: Modifier = Modifier,
    size: Dp = 190.dp,
    strokeWidth: Dp = 15.dp,
    subtitle: String = "BALANCE SCORE",
    insightText: String? = null,
    insightLabel: String? = null,
    onExplain: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // Reads the device setting rather than the MaterialTheme colour scheme, so every dark/light
    // branch below follows the system mode.
    val isDark           = isSystemInDarkTheme()
    // Remembered so the value survives recomposition; starting at 0 makes the first display sweep
    // up from an empty ring.
    val animatedProgress = remember { Animatable(0f) }
    // Clamps before dividing: 73 gives 0.73, 150 gives 1.0, -5 gives 0, and null gives 0, so a
    // null score drains the ring to empty.
    val targetProgress   = (score?.coerceIn(0, 100) ?: 0) / 100f

    // Keyed on score, so a new score cancels any running animation and continues from the current
    // value rather than restarting at 0.
    LaunchedEffect(score) {
        animatedProgress.animateTo(targetProgress, tween(durationMillis = 1100, easing = FastOutSlowInEasing))
    }

    // Bands are tested top-down on the raw score: 80 and above is balanced, 50 to 79 is moderate
    // (79 gives "MODERATE FOCUS"), and anything lower, negatives included, needs attention.
    val (gradient, statusLabel, statusColor) = when {
        score == null -> Triple(listOf(EnkrovaColors.slate, EnkrovaColors.slate), "NO SCORE YET", EnkrovaColors.slate)
        score >= 80   -> Triple(listOf(EnkrovaColors.goodStart, EnkrovaColors.goodEnd), "BALANCED DAY", EnkrovaColors.good)
        score >= 50   -> Triple(listOf(EnkrovaColors.clayStart, EnkrovaColors.clayEnd), "MODERATE FOCUS", EnkrovaColors.clay)
        else          -> Triple(listOf(EnkrovaColors.alert, EnkrovaColors.caution),    "ATTENTION NEEDED", EnkrovaColors.alert)
    }

    val trackColor = if (isDark) EnkrovaColors.ink2 else EnkrovaColors.sand.copy(alpha = 0.55f)
    // The status colour at low alpha tints the glow behind the gauge, slightly stronger in dark
    // mode.
    val secondaryHaloColor = statusColor.copy(alpha = if (isDark) 0.18f else 0.12f)
    // If both callbacks are given, onExplain wins and onClick never fires; the whole column
    // becomes one click target.
    val interactiveModifier = when {
        onExplain != null -> Modifier.clickable(onClick = onExplain)
        onClick != null -> Modifier.clickable(onClick = onClick)
        else -> Modifier
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(interactiveModifier),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // A fixed square that stacks the halo, the arcs and the readout on a shared centre.
        Box(
            modifier = Modifier.size(size),
            contentAlignment = Alignment.Center,
        ) {
            // Soft glow behind the gauge.
            Box(
                modifier = Modifier
                    .size(size - 24.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(secondaryHaloColor, Color.Transparent),
                            radius = size.value * 1.5f,
                        ),
                    ),
            )

            // Shrunk by one stroke width because a stroke is centred on its path: half a stroke
            // spills past each edge, so with 190dp and 15dp the 175dp arc reaches exactly 190dp
            // across.
            Canvas(modifier = Modifier.size(size - strokeWidth)) {
                // Rebuilt in pixels from the same dp values as the Canvas modifier so both arcs
                // fill the canvas exactly.
                val canvasSize = Size(size.toPx() - strokeWidth.toPx(), size.toPx() - strokeWidth.toPx())
                val topLeft    = Offset(0f, 0f)

                // ── Track arc ─────────────────────────────────────────────
                drawArc(
                    color       = trackColor,
                    startAngle  = 135f,
                    sweepAngle  = 270f,
                    useCenter   = false,
                    topLeft     = topLeft,
                    size        = canvasSize,
                    style       = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round),
                )

                // ── Growth-ring watermark (drawn behind progress arc) ────────
                val cx = canvasSize.width / 2f
                val cy = canvasSize.height / 2f
                // Sits a full stroke inside the arc path: 87.5dp minus 15dp gives 72.5dp, inside
                // the track's inner edge at 80dp, so the watermark never overlaps the track.
                val outerR = canvasSize.width / 2f - strokeWidth.toPx()
                val ringColor = if (isDark) EnkrovaColors.sage.copy(alpha = 0.16f)
                                else        OakBark.copy(alpha = 0.10f)
                // Drawn after the track and before the progress arc, so the progress arc paints
                // over it.
                drawGrowthRings(Offset(cx, cy), outerR, ringColor)

                // ── Progress arc ──────────────────────────────────────────
                if (animatedProgress.value > 0.001f) {
                    // Runs only above 0.001, so a zero score draws nothing over the track. The
                    // gradient spans the full gauge box from bottom-left to top-right, so the
                    // colour shifts along the arc. While a ring drains toward a null score, the
                    // arc is drawn in flat slate.
                    val brush = Brush.linearGradient(
                        colors = gradient,
                        start  = Offset(0f, size.toPx()),
                        end    = Offset(size.toPx(), 0f),
                    )
                    // Angles run clockwise from three o'clock, so starting at 135 degrees and
                    // sweeping at most 270 leaves the gap at the bottom; 0.73 sweeps 197.1
                    // degrees.
                    drawArc(
                        brush       = brush,
                        startAngle  = 135f,
                        sweepAngle  = animatedProgress.value * 270f,
                        useCenter   = false,
                        topLeft     = topLeft,
                        size        = canvasSize,
                        style       = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round),
                    )
                }
            }

            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                // Derived from the animated value rather than the score, so the number counts up
                // with the arc. toInt truncates, and the clamp means a score of 150 settles on
                // 100.
                val displayScore = if (score == null) "—" else "${(animatedProgress.value * 100).toInt()}"
                Text(
                    text          = displayScore,
                    color         = MaterialTheme.colorScheme.onBackground,
                    style         = MaterialTheme.typography.displayMedium.copy(
                        fontSize      = 44.sp,
                        fontWeight    = FontWeight.ExtraBold,
                        letterSpacing = (-1.5).sp,
                    ),
                )
                // Capped at 62% of the gauge (117.8dp at the default size) and held to one
                // ellipsised line, so the subtitle stays inside the ring's hollow.
                Text(
                    text          = subtitle,
                    modifier      = Modifier.widthIn(max = size * 0.62f),
                    color         = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign     = TextAlign.Center,
                    overflow      = TextOverflow.Ellipsis,
                    maxLines      = 1,
                    style         = MaterialTheme.typography.labelSmall.copy(
                        fontSize      = 9.5.sp,
                        fontWeight    = FontWeight.Bold,
                        letterSpacing = 1.2.sp,
                    ),
                )
                Spacer(Modifier.height(4.dp))
                // A 999dp corner radius turns the status background into a full pill at any text
                // width.
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = statusColor.copy(alpha = 0.14f),
                    border = BorderStroke(0.6.dp, statusColor.copy(alpha = 0.35f)),
                ) {
                    Text(
                        text = statusLabel,
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
                        color = statusColor,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 8.5.sp,
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 0.6.sp,
                        ),
                    )
                }
            }
        }

        // Shown only when onExplain is set. The row has no handler of its own; a tap on it reaches
        // onExplain through the column's click modifier.
        if (onExplain != null) {
            Spacer(Modifier.height(2.dp))
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // No content description, because the text beside the icon carries the meaning.
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = if (isDark) EnkrovaColors.clayLight else EnkrovaColors.clayDeep,
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = "How it's worked out",
                    color = if (isDark) EnkrovaColors.clayLight else EnkrovaColors.clayDeep,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        // Skipped for null, empty or whitespace-only text, so no empty card is ever shown.
        if (!insightText.isNullOrBlank()) {
            Spacer(Modifier.height(14.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(0.92f),
                shape = RoundedCornerShape(16.dp),
                color = if (isDark) EnkrovaColors.ink2.copy(alpha = 0.7f) else EnkrovaColors.linen,
                border = BorderStroke(
                    0.8.dp,
                    if (isDark) EnkrovaColors.cardBorderDark else EnkrovaColors.cardBorder,
                ),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An empty tinted circle that acts only as a visual marker and has no content.
                    Surface(
                        modifier = Modifier.size(24.dp),
                        shape = CircleShape,
                        color = EnkrovaColors.clay.copy(alpha = 0.15f),
                    ) { }
                    Spacer(Modifier.width(10.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // The spacer sits inside the same branch, so the body text gets no stray
                        // gap when there is no label.
                        if (!insightLabel.isNullOrBlank()) {
                            Text(
                                text = insightLabel,
                                color = if (isDark) EnkrovaColors.clayLight else EnkrovaColors.clayDeep,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 1.sp,
                                ),
                            )
                            Spacer(Modifier.height(3.dp))
                        }
                        // The earlier isNullOrBlank check lets Kotlin smart-cast insightText to
                        // non-null here.
                        Text(
                            text = insightText,
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontWeight = FontWeight.Medium,
                                lineHeight = 17.sp,
                            ),
                        )
                    }
                }
            }
        }
    }
}
