/*
 * Draws a fixed list of map points as filled dots with a white outline, plus an optional inner
 * white ring, on an osmdroid map; each non-shadow draw pass projects every point to screen pixels
 * through the map's current projection.
 */
package com.valratec.app.ui.parent.location

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

/** A simple colored dot/ring overlay for osmdroid. */
internal class DotsOverlay(
    private val points: List<GeoPoint>,
    color: Int,
    private val radiusPx: Float,
    private val ring: Boolean = false,
) : Overlay() {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; style = Paint.Style.FILL }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The outline width scales with the dot: a 10 px radius gives a 4 px stroke.
        this.color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = radiusPx / 2.5f
    }
    /**
     * Reused and overwritten for every point in draw, so no Point is allocated per dot.
     */
    private val tmp = Point()

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        // Skipping the shadow pass draws each dot only once per frame.
        if (shadow) return
        val pj = mapView.projection
        for (p in points) {
            pj.toPixels(p, tmp)
            canvas.drawCircle(tmp.x.toFloat(), tmp.y.toFloat(), radiusPx, fill)
            canvas.drawCircle(tmp.x.toFloat(), tmp.y.toFloat(), radiusPx, stroke)
            // The inner ring uses 35% of the radius, e.g. 3.5 px for a 10 px dot.
            if (ring) canvas.drawCircle(tmp.x.toFloat(), tmp.y.toFloat(), radiusPx * 0.35f, stroke)
        }
    }
}
