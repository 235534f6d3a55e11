/*
 * Indexes a route's segments in a hash grid of 5000 m cells over a flat metric projection, so
 * distance queries test only segments near the query. The constructor turns each consecutive point
 * pair into a BoundingBox. It registers that box in every cell its extent touches after 2000 m of
 * padding. randomInRange returns the shortest distance from a point to the segments in its own
 * cell. onCameraUpdate finds where a query segment crosses or comes closest to the route and
 * writes the result into a caller-supplied three-element array.
 */
package com.example.taxipro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public final class RouteDistanceIndex implements RangeValueSource {
    public static final int MAX_CELLS_PER_EDGE = 100000;
    public static final int MAX_POINTS = 50000;
    public static final double PADDING_METERS = 2000.0;
    public final HashMap<Long, List<BoundingBox>> cellGrid = new HashMap<>();
    /**
     * Latitude degrees become meters with one constant, while longitude uses that constant times
     * cos 43°, about 81,323 m per degree, so distances are most accurate near latitude 43.
     */
    private static final double METERS_PER_LATITUDE = 111_195.08;
    public static final double METERS_PER_LONGITUDE_AT_LATITUDE_43 = METERS_PER_LATITUDE * Math.cos(Math.toRadians(43));

    public RouteDistanceIndex(List<RoutePoint> routePoints) {
        // A route needs at least 2 and at most 50000 points, and null also throws.
        if (routePoints == null || routePoints.size() < 2 || routePoints.size() > MAX_POINTS) {
            throw new IllegalArgumentException("Невалиден маршрут.");
        }
        for (int i = 1; i < routePoints.size(); i++) {
            BoundingBox segment = new BoundingBox(routePoints.get(i - 1), routePoints.get(i));
            // Padding by 2000 m also registers a segment in neighbouring cells, so a point within
            // 2000 m of its extent on each axis finds it in its own cell; a segment spanning 0 to
            // 1000 m on one axis covers cells -1 and 0 there.
            int minLat = cellIndex(Math.min(segment.startX, segment.endX) - PADDING_METERS);
            int maxLat = cellIndex(Math.max(segment.startX, segment.endX) + PADDING_METERS);
            int minLon = cellIndex(Math.min(segment.startY, segment.endY) - PADDING_METERS);
            int maxLon = cellIndex(Math.max(segment.startY, segment.endY) + PADDING_METERS);
            // Computed as a long before the check, so a huge extent cannot overflow int; a 10 km
            // by 10 km segment padded to 14 km spans 4 cells per axis, 16 in all.
            long coveredCells = (long) (maxLat - minLat + 1) * (maxLon - minLon + 1);
            if (coveredCells > MAX_CELLS_PER_EDGE) {
                throw new IllegalArgumentException("Маршрутът е прекалено голям.");
            }
            for (int lat = minLat; lat <= maxLat; lat++) {
                for (int lon = minLon; lon <= maxLon; lon++) {
                    // The first index goes in the high 32 bits and the second is masked to the low
                    // 32 bits, so a negative index doesn't sign-extend over the high half; lookups
                    // must build keys the same way.
                    long cellKey = (long) lat << 32 ^ lon & 0xffffffffL;
                    List<BoundingBox> segments = cellGrid.computeIfAbsent(
                            cellKey,
                            newKey -> new ArrayList<>()
                    );
                    segments.add(segment);
                }
            }
        }
    }

    // Ако разстоянието между двете точки е по-малко от output[2], записва в output
    // [ширина, дължина, разстояние] на първата точка.
    public static void updateBest(double startLon, double startLat, double endLon, double endLat, double[] output) {
        double distance = Math.hypot(startLon - endLon, startLat - endLat);
        // output[2] must already hold the best distance so far, for example positive infinity, and
        // only a strictly smaller distance replaces it; the stored coordinates are the first point
        // converted back to degrees, latitude then longitude.
        if (distance < output[2]) {
            output[0] = startLat / METERS_PER_LATITUDE;
            output[1] = startLon / METERS_PER_LONGITUDE_AT_LATITUDE_43;
            output[2] = distance;
        }
    }

    // Преобразува координата в метри в индекс на клетка от 5000 m.
    public static int cellIndex(double meters) {
        // Math.floor keeps negative meters in negative cells: -100 m gives cell -1 where a plain
        // cast would give 0, and 7300 m gives cell 1.
        return (int) Math.floor(meters / 5000.0);
    }

    // Намира проекцията на точка (pointLon, pointLat) върху сегмент от (startLon, startLat) до (endLon, endLat).
    // Връща t ∈ [0,1], където 0 = начало, 1 = край, 0.5 = среда.
    public static double projectionFraction(
            double pointLon, double pointLat,
            double startLon, double startLat, double endLon, double endLat
    ) {
        // dx, dy = delta от начало до край на сегмента. pointDx/pointDy = delta от начало до точка.
        double dx = endLon - startLon;
        double dy = endLat - startLat;
        double pointDx = pointLon - startLon;
        double pointDy = pointLat - startLat;
        // denominator = dx² + dy² (дължина на сегмента² в метри).
        double denominator = dx * dx + dy * dy;
        // A zero-length segment projects every point onto its start.
        if (denominator == 0) {
            return 0;
        }
        // Скаларно произведение на двата вектора, разделено на дължината на сегмента².
        return Math.max(0, Math.min(1, (pointDx * dx + pointDy * dy) / denominator));
    }

    // Най-малкото разстояние в метри от точката до сегментите в нейната клетка;
    // безкрайност, ако клетката е празна.
    @Override
    public double randomInRange(double lat, double lon) {
        double lonMeters = lon * METERS_PER_LONGITUDE_AT_LATITUDE_43;
        double latMeters = lat * METERS_PER_LATITUDE;
        // Only the point's own cell is read; segments not registered in that cell are never
        // considered, and an unregistered cell gives positive infinity.
        List<BoundingBox> cellSegments = cellGrid.get((long) cellIndex(lonMeters) << 32 ^ cellIndex(latMeters) & 0xffffffffL);
        if (cellSegments == null) {
            return Double.POSITIVE_INFINITY;
        }
        double best = Double.POSITIVE_INFINITY;
        for (BoundingBox segment : cellSegments) {
            double projectionFraction = projectionFraction(lonMeters, latMeters, segment.startX, segment.startY, segment.endX, segment.endY);
            // Subtracting the projected point leaves the vector from the nearest point on the
            // segment to the query point.
            double nearestDx = lonMeters - segment.startX - (segment.endX - segment.startX) * projectionFraction;
            double nearestDy = latMeters - segment.startY - (segment.endY - segment.startY) * projectionFraction;
            best = Math.min(best, Math.hypot(nearestDx, nearestDy));
        }
        return best;
    }

    // Търси пресечна точка или най-близки точки между отсечката (latMin, lonMin)–(latMax, lonMax)
    // и сегментите на маршрута. output = [ширина, дължина, разстояние]; обновява се само при по-малко разстояние.
    @Override
    public void onCameraUpdate(double latMin, double lonMin, double latMax, double lonMax, double[] output) {
        // startMeters/startAngle = първата точка на отсечката в метри, endMeters/endAngle = втората.
        double startMeters = lonMin * METERS_PER_LONGITUDE_AT_LATITUDE_43;
        double startAngle = latMin * METERS_PER_LATITUDE;
        double endMeters = lonMax * METERS_PER_LONGITUDE_AT_LATITUDE_43;
        double endAngle = latMax * METERS_PER_LATITUDE;
        double cameraDeltaMeters = endMeters - startMeters;
        double cameraDeltaAngle = endAngle - startAngle;
        // Uses an identity set because one segment is registered in several cells, so each
        // BoundingBox is tested once per call.
        Set<BoundingBox> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        // Итерираме всички клетки в обхвата на отсечката.
        for (int gridX = cellIndex(Math.min(startMeters, endMeters)); gridX <= cellIndex(Math.max(startMeters, endMeters)); gridX++) {
            for (int gridY = cellIndex(Math.min(startAngle, endAngle)); gridY <= cellIndex(Math.max(startAngle, endAngle)); gridY++) {
                List<BoundingBox> cellSegments = cellGrid.get((long) gridX << 32 ^ gridY & 0xffffffffL);
                if (cellSegments == null) {
                    continue;
                }
                for (BoundingBox segment : cellSegments) {
                    if (!visited.add(segment)) {
                        continue;
                    }
                    // routeDeltaMeters/routeDeltaAngle = delta от начало до край на сегмента.
                    double routeDeltaMeters = segment.endX - segment.startX;
                    double routeDeltaAngle = segment.endY - segment.startY;
                    // segmentDx/segmentDy = delta от началото на отсечката до началото на сегмента.
                    double segmentDx = segment.startX - startMeters;
                    double segmentDy = segment.startY - startAngle;
                    // denominator = векторно произведение (cameraDeltaMeters * routeDeltaAngle - cameraDeltaAngle * routeDeltaMeters).
                    double denominator = cameraDeltaMeters * routeDeltaAngle - cameraDeltaAngle * routeDeltaMeters;
                    double fraction;
                    double cameraFraction;
                    // A near-zero cross product means the lines are parallel or collinear, so both
                    // fractions are set to -1 and only the endpoint checks below run.
                    if (Math.abs(denominator) > 1e-9) {
                        cameraFraction = (segmentDx * routeDeltaAngle - segmentDy * routeDeltaMeters) / denominator;
                        fraction = (segmentDx * cameraDeltaAngle - segmentDy * cameraDeltaMeters) / denominator;
                    } else {
                        fraction = -1;
                        cameraFraction = -1;
                    }
                    // Both fractions in [0, 1] means the segments cross; the crossing has distance
                    // 0, which no later candidate can beat, so the search stops there.
                    if (fraction >= 0 && fraction <= 1 && cameraFraction >= 0 && cameraFraction <= 1) {
                        double intersectionMeters = startMeters + cameraFraction * cameraDeltaMeters;
                        double intersectionAngle = startAngle + cameraFraction * cameraDeltaAngle;
                        updateBest(intersectionMeters, intersectionAngle, intersectionMeters, intersectionAngle, output);
                        return;
                    }
                    // Without a crossing, the closest pair between two segments involves an
                    // endpoint of one of them, so each query endpoint is projected onto the route
                    // segment and each route endpoint onto the query segment; the recorded
                    // coordinates are always the point on the query segment.
                    for (int endpoint = 0; endpoint < 2; endpoint++) {
                        double pointMeters = endpoint == 0 ? startMeters : endMeters;
                        double pointAngle = endpoint == 0 ? startAngle : endAngle;
                        double projectionFraction = projectionFraction(pointMeters, pointAngle, segment.startX, segment.startY, segment.endX, segment.endY);
                        updateBest(pointMeters, pointAngle, segment.startX + projectionFraction * routeDeltaMeters, segment.startY + projectionFraction * routeDeltaAngle, output);
                        double routePointMeters = endpoint == 0 ? segment.startX : segment.endX;
                        double routePointAngle = endpoint == 0 ? segment.startY : segment.endY;
                        double routeProjectionFraction = projectionFraction(routePointMeters, routePointAngle, startMeters, startAngle, endMeters, endAngle);
                        updateBest(startMeters + routeProjectionFraction * cameraDeltaMeters, startAngle + routeProjectionFraction * cameraDeltaAngle, routePointMeters, routePointAngle, output);
                    }
                }
            }
        }
    }
}
