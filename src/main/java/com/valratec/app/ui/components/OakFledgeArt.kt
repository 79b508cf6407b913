package com.valratec.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * Vector illustrations of the oak-and-fledgling symbol.
 *
 * Everything is drawn here in Canvas so it stays crisp at any density and
 * themes correctly.
 */

val OakBark = Color(0xFF6B4E3D) // oak-bark brown
/**
 * The order must match the 0–3 values from stageIndex, because it is read as STAGE_NAMES[index].
 */
private val STAGE_NAMES = listOf("Nestling", "Brancher", "Fledgling", "First Flight")

/** Maps the engine's lifecycle stage onto the 0–3 climb position. */
fun stageIndex(stage: String?): Int = when (stage?.trim()?.lowercase()) {
    "momentum", "brancher" -> 1
    "steady", "fledgling" -> 2
    "self-led", "first flight" -> 3
    else -> 0
}

// Climb positions as fractions of the oak's bounding box. The last is a
// free-flight position above the canopy.
private val STAGE_SPOTS = listOf(
    Triple(0.36f, 0.70f, false),
    Triple(0.74f, 0.52f, false),
    Triple(0.22f, 0.40f, false),
    Triple(0.84f, 0.12f, true),
)

/**
 * A fledgling posed facing right at ([c] = head center, [s] = body scale).
 * [flying] swaps the folded wing for a swept-back wing; [perched] adds the
 * branch clasp.
 */
fun DrawScope.drawFledgling(
    c: Offset,
    s: Float,
    body: Color,
    breast: Color,
    beak: Color,
    eye: Color,
    flying: Boolean = false,
    perched: Boolean = true,
) {
    // Fills a closed triangle through the three points.
    fun tri(a: Offset, b: Offset, d: Offset, color: Color) {
        val p = Path().apply { moveTo(a.x, a.y); lineTo(b.x, b.y); lineTo(d.x, d.y); close() }
        drawPath(p, color)
    }

    // Tail fan.
    tri(
        Offset(c.x - 0.50f * s, c.y - 0.02f * s),
        Offset(c.x - 0.98f * s, c.y - 0.28f * s),
        Offset(c.x - 0.92f * s, c.y + 0.12f * s),
        body,
    )

    // Body.
    drawOval(body, topLeft = Offset(c.x - 0.55f * s, c.y - 0.42f * s), size = Size(1.10f * s, 0.84f * s))

    // Breast — a warm clay vest over the chest.
    drawOval(breast, topLeft = Offset(c.x + 0.20f * s - 0.32f * s, c.y + 0.12f * s - 0.26f * s), size = Size(0.64f * s, 0.52f * s))

    // Head.
    drawCircle(body, radius = 0.30f * s, center = Offset(c.x + 0.42f * s, c.y - 0.32f * s))

    // Beak.
    tri(
        Offset(c.x + 0.66f * s, c.y - 0.40f * s),
        Offset(c.x + 0.95f * s, c.y - 0.30f * s),
        Offset(c.x + 0.66f * s, c.y - 0.20f * s),
        beak,
    )

    // Eye.
    drawCircle(eye, radius = 0.065f * s, center = Offset(c.x + 0.50f * s, c.y - 0.38f * s))

    if (flying) {
        // Wing swept back — beats behind the body.
        tri(
            Offset(c.x - 0.25f * s, c.y - 0.10f * s),
            Offset(c.x - 0.55f * s, c.y - 0.95f * s),
            Offset(c.x + 0.25f * s, c.y - 0.20f * s),
            body,
        )
    } else {
        // Folded wing — a soft tuck along the belly.
        drawOval(eye.copy(alpha = 0.18f), topLeft = Offset(c.x - 0.46f * s, c.y - 0.21f * s), size = Size(0.68f * s, 0.38f * s))
    }

    // Two talons sit at −0.10s and +0.12s horizontally. Their stroke width scales with s.
    if (perched) {
        // Little talons clasping the branch below.
        for (dx in listOf(-0.10f, 0.12f)) {
            drawLine(
                color = beak,
                start = Offset(c.x + dx * s, c.y + 0.36f * s),
                end = Offset(c.x + dx * s, c.y + 0.56f * s),
                strokeWidth = 0.07f * s,
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * Concentric stroked rings around [center], each drawn a little nearer to an
 * off-center heart the smaller it is; every third ring is thicker.
 */
fun DrawScope.drawGrowthRings(center: Offset, radius: Float, color: Color) {
    // Rings interpolate from this heart (f = 0) toward center (f = 1), so smaller rings sit nearer
    // the heart. With radius 100, the f = 0.20 ring is centered 4, 3.2 right of and below center.
    val heart = Offset(center.x + 0.05f * radius, center.y + 0.04f * radius)
    // Rings i = 0, 3 and 6 (f 0.20, 0.55, 0.80) are thicker. Stroke widths are fixed pixels and do
    // not scale with radius.
    listOf(0.20f, 0.33f, 0.43f, 0.55f, 0.63f, 0.72f, 0.80f).forEachIndexed { i, f ->
        drawCircle(
            color = color,
            radius = radius * f,
            center = Offset(heart.x + (center.x - heart.x) * f, heart.y + (center.y - heart.y) * f),
            style = Stroke(width = if (i % 3 == 0) 1.6f else 1.0f),
        )
    }
}

/**
 * The oak with dim dots at the other climb positions and the fledgling at the
 * current stage. An illustration, not a progress axis. Tap targets belong to
 * the caller.
 */
@Composable
fun OakStageIllustration(
    stage: String?,
    modifier: Modifier = Modifier,
    size: Dp = 120.dp,
    onDark: Boolean = isSystemInDarkTheme(),
) {
    val dark = onDark
    val index = stageIndex(stage)
    Canvas(
        modifier = modifier
            .size(size)
            .semantics { contentDescription = "Oak tree with a fledgling at the ${STAGE_NAMES[index]} stage" },
    ) {
        val w = this.size.width
        val h = this.size.height
        // Radii and strokes scale by the shorter side so they stay round and in bounds, while
        // positions scale by width and height separately. At 200×100 px, u = 100 and the top
        // canopy circle has radius 20.
        val u = minOf(w, h)
        fun p(fx: Float, fy: Float) = Offset(fx * w, fy * h)

        // Canopy first — the trunk/branches sit on top.
        for ((cx, cy, rr) in listOf(
            Triple(0.50f, 0.22f, 0.20f),
            Triple(0.30f, 0.27f, 0.15f),
            Triple(0.70f, 0.27f, 0.15f),
            Triple(0.40f, 0.12f, 0.13f),
            Triple(0.60f, 0.12f, 0.13f),
        )) {
            drawCircle(EnkrovaColors.sage.copy(alpha = 0.9f), radius = rr * u, center = p(cx, cy))
        }
        // Trunk + three branches.
        val trunk = Path().apply {
            moveTo(p(0.44f, 1.00f).x, p(0.44f, 1.00f).y)
            lineTo(p(0.56f, 1.00f).x, p(0.56f, 1.00f).y)
            lineTo(p(0.53f, 0.30f).x, p(0.53f, 0.30f).y)
            lineTo(p(0.47f, 0.30f).x, p(0.47f, 0.30f).y)
            close()
        }
        drawPath(trunk, OakBark)
        for ((fromX, fromY, toX, toY) in listOf(
            floatArrayOf(0.50f, 0.78f, 0.22f, 0.70f),
            floatArrayOf(0.50f, 0.60f, 0.86f, 0.50f),
            floatArrayOf(0.50f, 0.48f, 0.12f, 0.38f),
        )) {
            drawLine(OakBark, p(fromX, fromY), p(toX, toY), strokeWidth = 0.03f * u, cap = StrokeCap.Round)
        }

        // The nest — a little clay rim on the low fork.
        val nest = p(0.36f, 0.74f)
        drawOval(EnkrovaColors.clay.copy(alpha = 0.55f), topLeft = Offset(nest.x - 0.10f * u, nest.y - 0.045f * u), size = Size(0.20f * u, 0.09f * u))
        val mound = Path().apply {
            moveTo(nest.x - 0.10f * u, nest.y)
            quadraticBezierTo(nest.x, nest.y + 0.08f * u, nest.x + 0.10f * u, nest.y)
            close()
        }
        // This is drawn after the rim, so it covers the rim's lower half. The curve dips 0.08u
        // below nest.y and closes straight back along nest.y.
        drawPath(mound, OakBark) // the mound peeks below the twig line

        // Dim dots at every stage spot except the current one.
        val dot = (if (dark) EnkrovaColors.clayLight else EnkrovaColors.clay).copy(alpha = 0.35f)
        // The third element, the flying flag, is unused here.
        STAGE_SPOTS.forEachIndexed { i, (fx, fy, _) ->
            if (i != index) drawCircle(dot, radius = 0.018f * u, center = p(fx, fy))
        }

        // The fledgling at the current stage.
        val (cx, cy, flying) = STAGE_SPOTS[index]
        val body = if (dark) EnkrovaColors.stone else EnkrovaColors.ink
        val eye = if (dark) EnkrovaColors.ink else EnkrovaColors.stone
        val s = 0.10f * u
        val head = p(cx, cy)
        // Nestling: lifted a touch above its mark. Otherwise centered on it.
        val center = when {
            // With u = 100, s = 10, so the nestling rises by 1 px.
            index == 0 -> Offset(head.x, head.y - s * 0.10f)
            else -> head
        }
        // These are drawn before the bird so it sits on top. Each line k is 0.25s lower and 0.25s
        // further left. With s = 10, the line heights are +1, +3.5 and +6.
        if (flying) {
            // Little motion lines trailing behind the wing.
            for (k in 0..2) {
                val ly = center.y + s * 0.10f + k * 0.25f * s
                drawLine(body.copy(alpha = 0.35f), start = Offset(center.x - 1.3f * s - k * 0.25f * s, ly), end = Offset(center.x - 1.9f * s - k * 0.25f * s, ly), strokeWidth = s * 0.08f, cap = StrokeCap.Round)
            }
        }
        // Talons are shown only on the branch spots. They are left out for the nestling at index 0
        // and when flying.
        drawFledgling(
            c = center, s = s, body = body, breast = EnkrovaColors.clay,
            beak = if (dark) EnkrovaColors.clayLight else EnkrovaColors.clay,
            eye = eye, flying = flying, perched = !flying && index != 0,
        )
    }
}

/** A fledgling alone on a slim branch. */
@Composable
fun FledglingOnBranch(
    modifier: Modifier = Modifier,
    size: Dp = 72.dp,
    onDark: Boolean = isSystemInDarkTheme(),
) {
    val dark = onDark
    Canvas(
        modifier = modifier
            .size(size)
            // Decorative; carries no description of its own.
            .semantics {},
    ) {
        val w = this.size.width
        val h = this.size.height
        // The branch rises slightly from left to right. Its thickness follows width only.
        drawLine(OakBark, start = Offset(0.08f * w, 0.73f * h), end = Offset(0.92f * w, 0.67f * h), strokeWidth = 0.045f * w, cap = StrokeCap.Round)
        drawOval(EnkrovaColors.sage, topLeft = Offset(0.72f * w, 0.56f * h), size = Size(0.15f * w, 0.085f * h))
        // Arguments run body, breast, beak, eye, using the same dark and light choices as
        // OakStageIllustration. With flying and perched at their defaults, the bird is drawn with
        // talons.
        drawFledgling(Offset(0.46f * w, 0.52f * h), 0.22f * w, if (dark) EnkrovaColors.stone else EnkrovaColors.ink, EnkrovaColors.clay, if (dark) EnkrovaColors.clayLight else EnkrovaColors.clay, if (dark) EnkrovaColors.ink else EnkrovaColors.stone)
    }
}
