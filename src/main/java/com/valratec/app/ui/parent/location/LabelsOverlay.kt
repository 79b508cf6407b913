package com.valratec.app.ui.parent.location

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

/** Place names drawn over their centres, in dark text on a white halo so any tile reads them. */
internal class LabelsOverlay(private val labels: List<Pair<GeoPoint, String?>>, density: Float) : Overlay() {
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x1C, 0x25, 0x30); textSize = 12f * density; textAlign = Paint.Align.CENTER; isFakeBoldText = true
    }
    private val halo = Paint(text).apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f * density }
    private val tmp = Point()

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow) return
        for ((point, label) in labels) {
            if (label.isNullOrBlank()) continue
            mapView.projection.toPixels(point, tmp)
            canvas.drawText(label, tmp.x.toFloat(), tmp.y.toFloat(), halo)
            canvas.drawText(label, tmp.x.toFloat(), tmp.y.toFloat(), text)
        }
    }
}
