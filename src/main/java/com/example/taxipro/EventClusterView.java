/*
 * Draws road-event markers over a MapLibre map and groups events whose screen positions lie close
 * together. onDraw calls buildClusters on every frame. buildClusters drops expired events,
 * projects the rest to screen pixels through the map held by mapController, and merges them on a
 * grid whose cell size equals a zoom-dependent radius. Single-event groups go to drawEvent and
 * larger groups to drawCluster; both share one Paint and one clip Path, so each resets the paint
 * style and colour before drawing. The two icons are decoded and scaled once in the constructor,
 * after iconScale is set, because loadIcon reads it.
 */
package com.example.taxipro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.maplibre.android.geometry.LatLng;

public final class EventClusterView extends View {
    /**
     * Its target field is cast to MapLibreMap for projection; while this is null, buildClusters
     * returns an empty list and nothing is drawn.
     */
    public ActionListener mapController;
    /**
     * Items are cast to ApiRoadData.Event when clustering.
     */
    public List events = Collections.EMPTY_LIST;
    public final Paint paint = new Paint(7);
    public final Path clipPath = new Path();
    /**
     * Map zoom level; it picks the cluster radius and the marker size, and decides whether single
     * markers get a text label.
     */
    public double zoom = 11.0;
    public final float density;
    /**
     * Density times 1.5, used to multiply every pixel size here; e.g. density 2 gives 3, so a
     * 32-unit icon becomes 96 px.
     */
    public final float iconScale;
    public final Bitmap maintenanceIcon;
    public final Bitmap defaultIcon;

    public EventClusterView(Activity activity) {
        super(activity);
        setClickable(false);
        setFocusable(false);
        density = activity.getResources().getDisplayMetrics().density;
        iconScale = density * 1.5f;
        maintenanceIcon = loadIcon(R.drawable.map_ic_road_maintenance);
        defaultIcon = loadIcon(R.drawable.map_ic_cop);
        paint.setTypeface(FlightUtils.getTypeface(activity));
    }

    public final List buildClusters(boolean useMargin) {
        if (mapController == null) return Collections.EMPTY_LIST;
        double z = zoom;
        // The radius in pixels shrinks as the map zooms in: 48 units below zoom 13, 40 below 15,
        // otherwise 32, each times iconScale; e.g. zoom 12 with iconScale 3 gives 144 px.
        float margin = (z < 13.0 ? 48 : z < 15.0 ? 40 : 32) * iconScale;
        ArrayList screenEvents = new ArrayList();
        long now = System.currentTimeMillis();
        for (ApiRoadData.Event e : (List<ApiRoadData.Event>) events) {
            // Events whose expiry time has passed are left out, so their markers vanish on the
            // next redraw.
            if (e.expires <= now) continue;

            org.maplibre.android.maps.MapLibreMap map = (org.maplibre.android.maps.MapLibreMap) mapController.target;
            PointF p = map.getProjection().toScreenLocation(new LatLng(e.lat, e.lon));

            // Projection can yield non-finite coordinates, which could not be placed on the grid,
            // so those points are skipped.
            if (!Float.isFinite(p.x) || !Float.isFinite(p.y)) continue;
            if (useMargin) {
                float vMargin = margin;
                int vw = getWidth(), vh = getHeight();
                // Keeps points inside the view enlarged by the radius on every side, so markers
                // that are partly off screen still draw.
                if (!(p.x >= -vMargin && p.y >= -vMargin && p.x <= vw + vMargin && p.y <= vh + vMargin))
                    continue;
            }
            screenEvents.add(new RoadEventHit(e, p.x, p.y));
        }
        // Guards the grid divisions below, which need a positive, finite cell size.
        if (!Float.isFinite(margin) || margin <= 0.0f) {
            throw new IllegalArgumentException("radius");
        }
        // Grid clustering: each hit joins the nearest cluster within the radius in its own or a neighbouring cell.
        HashMap cells = new HashMap();
        ArrayList clusters = new ArrayList();
        float radiusSq = margin * margin;
        for (Object hitObj : screenEvents) {
            RoadEventHit hit = (RoadEventHit) hitObj;
            if (!Float.isFinite(hit.x) || !Float.isFinite(hit.y)) continue;
            // Cell width equals the radius, so a cluster that is filed in the cell of its stored
            // point and lies within the radius of the hit is found by the 3x3 scan below.
            int cellX = (int) Math.floor(hit.x / margin);
            int cellY = (int) Math.floor(hit.y / margin);
            StandCluster nearest = null;
            float nearestDistSq = radiusSq;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // The key packs cell x into the high 32 bits and cell y into the low 32;
                    // masking y stops a negative y from sign-extending and flipping the x half of
                    // the key.
                    List cell = (List) cells.get(((long) (cellX + dx) << 32) ^ ((cellY + dy) & 0xffffffffL));
                    if (cell != null) {
                        for (Object clusterObj : cell) {
                            StandCluster cluster = (StandCluster) clusterObj;
                            // The cluster's lat and lng fields are compared directly with the
                            // hit's screen x and y here.
                            float offsetX = hit.x - cluster.lat;
                            float offsetY = hit.y - cluster.lng;
                            float distSq = offsetY * offsetY + offsetX * offsetX;
                            // Starting the search at radiusSq caps the match distance; the <= lets
                            // a hit exactly on the radius join, and among equal distances the last
                            // cluster scanned wins.
                            if (distSq <= nearestDistSq) {
                                nearest = cluster;
                                nearestDistSq = distSq;
                            }
                        }
                    }
                }
            }
            // A hit with no cluster in range starts a new one, filed only in its own cell; hits
            // that join an existing cluster do not change which cell that cluster is filed under.
            if (nearest == null) {
                StandCluster cluster = new StandCluster(hit);
                clusters.add(cluster);
                ((List) cells.computeIfAbsent(((long) cellX << 32) ^ (cellY & 0xffffffffL), key -> new ArrayList())).add(cluster);
            } else {
                nearest.addEvent(hit);
            }
        }
        return clusters;
    }

    /**
     * Decodes with inScaled off so the resource is not pre-scaled for screen density, then resizes
     * it to a square of 32 times iconScale pixels, never below 1; e.g. iconScale 4.5 gives 144 px.
     * The source is recycled only when scaling produced a different bitmap, since
     * createScaledBitmap can return the same object.
     */
    public final Bitmap loadIcon(int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId, opts);
        int size = Math.max(1, Math.round(32.0f * iconScale));
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, size, size, true);
        if (scaled != bmp) bmp.recycle();
        return scaled;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clusters are rebuilt from the current events and zoom on every draw, with the margin
        // filter on. A group's drawing position is its sumLat and sumLng averaged over its event
        // count.
        for (Object gObj : buildClusters(true)) {
            StandCluster group = (StandCluster) gObj;
            float lat = (float)(group.sumLat / group.events.size());
            float lng = (float)(group.sumLng / group.events.size());
            if (group.events.size() > 1)
                drawCluster(canvas, (StandCluster) gObj, (float)(group.sumLat / group.events.size()), (float)(group.sumLng / group.events.size()));
            else
                drawEvent(canvas, group.events.get(0), lat, lng);
        }
    }

    public final void drawEvent(Canvas canvas, ApiRoadData.Event e, float cx, float cy) {
        // The marker diameter comes from TaxiStandUtils for the current zoom and is converted to
        // pixels by density, not by iconScale.
        float markerSize = TaxiStandUtils.getMarkerSize(zoom) * density;
        float r = markerSize / 2.0f;
        Paint p = paint;
        p.setStyle(Paint.Style.FILL);
        p.setColor(-1);
        p.clearShadowLayer();
        canvas.save();
        // The circular clip makes the square icon appear round; the save and restore scope the
        // clip so the label below is not clipped.
        clipPath.reset();
        clipPath.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // Only events whose kind equals "Maintenance" get the maintenance icon; every other kind
        // gets the default one.
        Bitmap icon = e.kind.equals("Maintenance") ? maintenanceIcon : defaultIcon;
        canvas.drawBitmap(icon, null, new RectF(cx - r, cy - r, cx + r, cy + r), p);
        canvas.restore();
        // Labels appear only from zoom 13.5 up. The baseline sits 9 units below the marker edge,
        // over a rounded backing box padded by 3 units around the measured text.
        if (zoom >= 13.5) {
            float tsp = 8 * iconScale;
            p.setTextSize(tsp);
            p.setTextAlign(Paint.Align.CENTER);
            float ty = cy + r + 9 * iconScale;
            float labelHalf = p.measureText("АПИ") / 2.0f;
            float pad = 3 * iconScale;
            p.setColor(-435087328);
            canvas.drawRoundRect(cx - (labelHalf + pad), ty - tsp, cx + labelHalf + pad, ty + 2 * iconScale, pad, pad, p);
            p.setColor(-1);
            canvas.drawText("АПИ", cx, ty, p);
        }
    }

    public final void drawCluster(Canvas canvas, StandCluster c, float cx, float cy) {
        float markerSize = TaxiStandUtils.getMarkerSize(zoom) * density;
        float r = markerSize / 2.0f;
        RectF rect = new RectF(cx - r, cy - r, cx + r, cy + r);
        Paint p = paint;
        p.setStyle(Paint.Style.FILL);
        p.setColor(-1);
        p.clearShadowLayer();
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // kindFlags 2 shows only the default icon. Any other value starts with the maintenance
        // icon, and value 3 then overdraws the right half with the default icon, splitting the
        // marker.
        Bitmap primary = c.kindFlags == 2 ? defaultIcon : maintenanceIcon;
        canvas.drawBitmap(primary, null, rect, p);
        if (c.kindFlags == 3) {
            canvas.save();
            canvas.clipRect(cx, cy - r, cx + r, cy + r);
            canvas.drawBitmap(defaultIcon, null, rect, p);
            canvas.restore();
        }
        canvas.restore();
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(14 * iconScale);
        String label = Integer.toString(c.events.size());
        // The count text starts at 14 units and shrinks in proportion when it is wider than the
        // marker less 8 units. E.g. with markerSize 96 and iconScale 3, maxW is 72, so a label 90
        // px wide scales its size from 42 to 33.6.
        float maxW = markerSize - 8 * iconScale;
        if (p.measureText(label) > maxW) {
            p.setTextSize(p.getTextSize() * maxW / p.measureText(label));
        }
        Paint.FontMetrics fm = p.getFontMetrics();
        // Subtracting the mean of ascent and descent centres the glyphs on cy; adding 0.35 of the
        // radius then lowers the text toward the bottom of the marker.
        float ty = cy - ((fm.ascent + fm.descent) / 2.0f) + r * 0.35f;
        // A black stroke is drawn first and the white fill over it, giving outlined digits on
        // either icon.
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2.4f * iconScale);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(-16777216);
        canvas.drawText(label, cx, ty, p);
        p.setStyle(Paint.Style.FILL);
        p.setColor(-1);
        canvas.drawText(label, cx, ty, p);
    }
}
