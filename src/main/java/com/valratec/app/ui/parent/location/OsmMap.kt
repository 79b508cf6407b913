package com.valratec.app.ui.parent.location

import android.content.Context
import android.graphics.Paint
import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.valratec.app.network.Place
import com.valratec.app.ui.theme.EnkrovaColors
import java.io.File
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline

/**
 * An interactive OpenStreetMap view (via osmdroid).
 *
 * Reused for two different jobs:
 *  - the live location map: [fix] (child's phone) + [places] (parent's
 *   places) + [path] (that device's recent trail); and
 *  - the geofence-by-map editor: [pendingPin] (the parent's candidate place)
 *   + [onLongPress] (long-press the map to set a place's spot) + [target]
 *   (move the camera to a resolved address).
 *
 * [target] is a camera request: change [MapTarget.token] to move the
 * camera to it (zoom + center). Overlays are only rebuilt when the inputs
 * (fix, places, pending pin, path) compare unequal to the last ones, and the
 * camera only moves for a new target or the first framing.
 */
@Composable
fun OsmMap(
    modifier: Modifier = Modifier,
    fix: MapFix? = null,
    places: List<Place> = emptyList(),
    pendingPin: Pair<Double, Double>? = null,
    path: List<TimedPoint> = emptyList(),
    target: MapTarget? = null,
    onLongPress: ((lat: Double, lng: Double) -> Unit)? = null,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Mutable box: the factory captures it once, but the overlay's
    // long-press handler reads `.onLongPress` here lazily, so a caller
    // handing in a fresh (recreated) callback each recomposition can't
    // strand a stale closure on an already-created MapView.
    val holder = remember { MapHolder() }

    // Resolve theme colors during composition and hand plain values to
    // AndroidView's lambdas.
    val childColor = EnkrovaColors.clay
    val placeColor = EnkrovaColors.sage
    val pathColor = EnkrovaColors.ink2
    val pinColor = EnkrovaColors.caution
    val density = context.resources.displayMetrics.density

    // Remembered so one MapView lives across recompositions. Configuration runs first because the
    // view reads the tile paths and user agent when it is built.
    val mapView = remember {
        configureOsmdroid(context)
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
            // Zoom is clamped to 3..19. The initial zoom of 3 is the widest view, used until
            // something gets framed.
            setMinZoomLevel(3.0)
            setMaxZoomLevel(19.0)
            setTilesScaledToDpi(true)
            controller.setZoom(3.0)
            // Let map pinch-zooming/panning win over an ancestor scrollable.
            setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                    v.parent?.requestDisallowInterceptTouchEvent(true)
                }
                // Returning false leaves the event to the MapView's own gesture handling.
                false
            }
        }
    }
    // Reassigned on every composition, so the overlay always calls the newest callback.
    holder.onLongPress = onLongPress

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            mapView.onResume()
        }
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Pauses and detaches the view when this leaves composition or the lifecycle owner
            // changes.
            mapView.onPause()
            mapView.onDetach()
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        AndroidView(
            factory = { mapView },
            modifier = Modifier.matchParentSize(),
            update = { map ->
                // Only rebuild overlays when something about the inputs
                // actually changed — not on every recomposition.
                val inputsKey = listOf(fix, places, pendingPin, path)
                if (inputsKey != holder.lastInputs) {
                    // Stored before rebuilding so the next update compares against these inputs.
                    // List equality compares element by element, so a recomposition that hands in
                    // new but equal lists or fixes skips the rebuild.
                    holder.lastInputs = inputsKey
                    // This also drops the events overlay, which is why it is added again first on
                    // every rebuild.
                    map.overlays.clear()

                    // Always sits first, so MapEventsReceiver (the
                    // long-press source) is in place no matter what
                    // else gets added on top.
                    map.overlays.add(MapEventsOverlay(object : MapEventsReceiver {
                        override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean = false
                        override fun longPressHelper(p: GeoPoint?): Boolean {
                            // With no callback set, returning false leaves the long press
                            // unconsumed for the map's own handling.
                            val cb = holder.onLongPress ?: return false
                            p ?: return false
                            cb(p.latitude, p.longitude)
                            return true
                        }
                    }))

                    // Place labels are collected here, drawn last.
                    val labels = mutableListOf<Pair<GeoPoint, String?>>()

                    places.forEach { place ->
                        val center = GeoPoint(place.lat, place.lng)
                        val color = placeColor
                        map.overlays.add(
                            Polygon(map).apply {
                                points = Polygon.pointsAsCircle(center, place.radius_m.toDouble())
                                // The fill keeps 18% of the color's alpha, so tiles stay visible
                                // under overlapping places.
                                fillPaint.color = color.copy(alpha = 0.18f).toArgb()
                                outlinePaint.color = color.toArgb()
                                // Widths are in dp scaled to pixels. At density 3.0 this gives a 6
                                // px stroke.
                                outlinePaint.strokeWidth = 2f * density
                                // Returning false lets taps on the circle pass through, with no
                                // info window.
                                setOnClickListener { _, _, _ -> false }
                                infoWindow = null
                            },
                        )
                        // Kept aside and added after every shape, so labels aren't hidden under
                        // circles or the path.
                        labels += center to place.name
                    }
                    // The route line needs at least two points.
                    if (path.size >= 2) {
                        map.overlays.add(
                            Polyline(map).apply {
                                setPoints(path.map { GeoPoint(it.lat, it.lng) })
                                outlinePaint.color = pathColor.copy(alpha = 0.75f).toArgb()
                                outlinePaint.strokeWidth = 4f * density
                                outlinePaint.strokeCap = Paint.Cap.ROUND
                                infoWindow = null
                            },
                        )
                    }
                    // Every fix in [path] gets its own dot at its coordinate.
                    if (path.isNotEmpty()) {
                        map.overlays.add(
                            DotsOverlay(
                                points = path.map { GeoPoint(it.lat, it.lng) },
                                color = pathColor.toArgb(),
                                radiusPx = 3.5f * density,
                            ),
                        )
                    }
                    fix?.let {
                        val p = GeoPoint(it.lat, it.lng)
                        val color = childColor
                        // Accuracy ring around the fix.
                        it.accuracyM?.let { acc ->
                            if (acc > 0f) {
                                map.overlays.add(
                                    Polygon(map).apply {
                                        points = Polygon.pointsAsCircle(p, acc.toDouble())
                                        fillPaint.color = color.copy(alpha = 0.15f).toArgb()
                                        outlinePaint.color = color.copy(alpha = 0.6f).toArgb()
                                        outlinePaint.strokeWidth = 1.5f * density
                                        setOnClickListener { _, _, _ -> false }
                                        infoWindow = null
                                    },
                                )
                            }
                        }
                        map.overlays.add(
                            Marker(map).apply {
                                position = p
                                // Centered horizontally and anchored at the bottom, so the
                                // marker's tip rests on the coordinate.
                                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                                title = it.label
                            },
                        )
                    }
                    // The parent's candidate pin — a caution-colored,
                    // ringed dot.
                    pendingPin?.let { (lat, lng) ->
                        map.overlays.add(
                            DotsOverlay(
                                points = listOf(GeoPoint(lat, lng)),
                                color = pinColor.toArgb(),
                                radiusPx = 9f * density,
                                ring = true,
                            ),
                        )
                    }
                    // Drawn last, on top of the other overlays.
                    if (labels.isNotEmpty()) {
                        map.overlays.add(LabelsOverlay(labels, density))
                    }
                }

                val cameraWanted = when {
                    // A target moves the camera only once per token, so resending the same token
                    // with new coordinates does nothing. A target also wins over first framing and
                    // marks the map framed, so a later fix won't recenter it.
                    target != null && target.token != holder.appliedToken -> {
                        holder.appliedToken = target.token
                        map.controller.setZoom(target.zoom)
                        map.controller.setCenter(GeoPoint(target.lat, target.lng))
                        true
                    }
                    // First framing prefers the fix, then the oldest path point, then the first
                    // place. With none of these, the map stays at zoom 3 and tries again on the
                    // next update.
                    !holder.framed -> {
                        val center = fix?.let { GeoPoint(it.lat, it.lng) }
                            ?: path.firstOrNull()?.let { GeoPoint(it.lat, it.lng) }
                            ?: places.firstOrNull()?.let { GeoPoint(it.lat, it.lng) }
                        if (center != null) {
                            map.controller.setZoom(FIX_ZOOM)
                            map.controller.setCenter(center)
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
                if (cameraWanted) holder.framed = true

                map.invalidate()
            },
        )

        // OpenStreetMap tile attribution.
        Text(
            text = "© OpenStreetMap contributors",
            color = Color(0xFF333333),
            fontSize = 10.sp,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .background(Color.White.copy(alpha = 0.8f))
                .padding(horizontal = 4.dp, vertical = 1.dp),
        )
    }
}

/**
 * Zoom used when the map first frames the fix, path or a place.
 */
const val FIX_ZOOM = 16.0

private fun configureOsmdroid(context: Context) {
    val config = Configuration.getInstance()
    // osmdroid sends this value as the User-Agent header on tile requests.
    config.userAgentValue = "com.fledge.child"
    // Tiles are kept under the app's cache directory, which the system may clear when space is
    // low. Cleared tiles are simply downloaded again.
    val base = File(context.cacheDir, "osmdroid")
    config.osmdroidBasePath = base
    config.osmdroidTileCache = File(base, "tiles")
}
