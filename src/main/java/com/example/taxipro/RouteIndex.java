/*
 * Indexes a RoutePoint polyline for nearest-segment lookup in local meters. The constructor fixes
 * the longitude scale at the first point's latitude, stores cumulative lengths and fills a 2 km
 * grid of segment indices. nearestPoint searches only the query's cell and projects the point onto
 * those segments. It returns along-route meters scaled toward expectedDistance, together with the
 * distance off the route. offsetFromRoute compares that along-route position with a reference one.
 */
package com.example.taxipro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RouteIndex {
    /**
     * Holds 2 to 50000 RoutePoint entries. Entry i of cumulativeDistances is the length from point
     * 0 to point i, with entry 0 left at 0.
     */
    public final List points;
    public final double metersPerDegreeLon;
    public final double[] cumulativeDistances;
    public final double scale;
    public final HashMap gridIndex = new HashMap();

    public RouteIndex(long expectedDistance, List points) {
        if (points == null || points.size() < 2 || points.size() > 50000)
            throw new IllegalArgumentException("Invalid route");

        this.points = points;
        // Flat approximation: a degree of latitude is 111195.08 m everywhere, and a degree of
        // longitude is that times cos(latitude), about 81,700 m at 42.7°.
        metersPerDegreeLon =
                111_195.080d * Math.cos(Math.toRadians(((RoutePoint) points.get(0)).latitude));

        cumulativeDistances = new double[points.size()];

        for (int index = 1; index < points.size(); index++) {
            cumulativeDistances[index] =
                    cumulativeDistances[index - 1]
                            + Math.hypot(
                            (((RoutePoint) points.get(index)).longitude
                                    - ((RoutePoint) points.get(index - 1)).longitude) * metersPerDegreeLon,
                            (((RoutePoint) points.get(index)).latitude
                                    - ((RoutePoint) points.get(index - 1)).latitude) * 111_195.080d
                    );
        }

        // Every segment is registered in each 2 km grid cell within 150 m of it
        int indexCount = 0;
        for (int index = 1; index < points.size(); index++) {
            RoutePoint first = (RoutePoint) points.get(index - 1);
            RoutePoint second = (RoutePoint) points.get(index);

            int firstCellX =
                    cellCoord(Math.min(first.longitude, second.longitude) * metersPerDegreeLon - 150.0);
            int lastCellX =
                    cellCoord(Math.max(first.longitude, second.longitude) * metersPerDegreeLon + 150.0);
            int firstCellY =
                    cellCoord(Math.min(first.latitude, second.latitude) * 111_195.080d - 150.0);
            int lastCellY =
                    cellCoord(Math.max(first.latitude, second.latitude) * 111_195.080d + 150.0);

            // Checks one segment's cell rectangle before filling it. The product is computed as a
            // long so a huge rectangle cannot overflow int.
            if ((long) (lastCellX - firstCellX + 1)
                    * (lastCellY - firstCellY + 1)
                    > 200000L)
                throw new IllegalArgumentException("Route too large");

            for (int cellX = firstCellX; cellX <= lastCellX; cellX++) {
                for (int cellY = firstCellY; cellY <= lastCellY; cellY++) {
                    // Caps the total number of registrations across all segments at 500000.
                    if (++indexCount > 500000)
                        throw new IllegalArgumentException("Route too large");

                    // X goes in the high 32 bits and Y in the low 32 as unsigned, so a negative Y
                    // cannot sign-extend over X. nearestPoint builds its key the same way.
                    long cellKey = ((long) cellX << 32) ^ (cellY & 0xffffffffL);
                    List cellSegments =
                            (List) gridIndex.computeIfAbsent(cellKey, key -> new ArrayList());
                    cellSegments.add(index);
                }
            }
        }

        // For example, a 9,800 m polyline with expectedDistance 10,000 gives a scale of about
        // 1.0204. A zero-length route or a nonpositive expectation leaves 1.0.
        scale =
                cumulativeDistances[cumulativeDistances.length - 1] > 0
                        && expectedDistance > 0
                        ? (double) expectedDistance / cumulativeDistances[cumulativeDistances.length - 1]
                        : 1.0;
    }

    /**
     * Returns how many scaled meters the point is ahead of routePrice.minValue along the route. It
     * returns NaN when there is no reference, when either point is over 150 m off the route, or
     * when the advance is under 25 m. For example, with a reference at 1,000 m, 1,040 m gives 40
     * and 1,010 m gives NaN.
     */
    public final double offsetFromRoute(PriceRange routePrice, double latitude, double longitude) {
        PriceRange nearest = nearestPoint(latitude, longitude);

        return routePrice == null
                || routePrice.maxValue > 150.0
                || nearest.maxValue > 150.0
                || nearest.minValue - routePrice.minValue < 25.0
                ? Double.NaN
                : nearest.minValue - routePrice.minValue;
    }

    // Returns the distance along the route and the distance off it for the closest segment
    public final PriceRange nearestPoint(double latitude, double longitude) {
        // Invalid coordinates, and cells with no segments, both return 0 along and infinity off
        // the route, which offsetFromRoute turns into NaN.
        if (!Double.isFinite(latitude)
                || !Double.isFinite(longitude)
                || Math.abs(latitude) > 90d
                || Math.abs(longitude) > 180d)
            return new PriceRange(0d, Double.POSITIVE_INFINITY);

        long cellKey =
                ((long) cellCoord(longitude * metersPerDegreeLon) << 32)
                        ^ (cellCoord(latitude * 111_195.080d) & 0xffffffffL);

        // Only the query's own cell is searched. Because of the 150 m registration margin, every
        // segment within 150 m is in it, while farther segments may be missed.
        List cellSegments = (List) gridIndex.get(cellKey);
        if (cellSegments == null)
            return new PriceRange(0d, Double.POSITIVE_INFINITY);

        double minimumDistance = Double.POSITIVE_INFINITY;
        double minimumMeters = 0d;

        for (Integer segmentIndexObj : (List<Integer>) cellSegments) {
            int segmentIndex = segmentIndexObj;

            RoutePoint segmentStart = (RoutePoint) points.get(segmentIndex - 1);
            RoutePoint segmentEnd = (RoutePoint) points.get(segmentIndex);

            double directionX =
                    (segmentEnd.longitude - segmentStart.longitude) * metersPerDegreeLon;
            double directionY =
                    (segmentEnd.latitude - segmentStart.latitude) * 111_195.080d;

            double pointX =
                    (longitude - segmentStart.longitude) * metersPerDegreeLon;
            double pointY =
                    (latitude - segmentStart.latitude) * 111_195.080d;

            double segmentLengthSquared =
                    directionX * directionX + directionY * directionY;

            // Clamped position of the perpendicular foot along the segment, from 0 at the start to
            // 1 at the end. A zero-length segment uses its start point.
            double projectionRatio =
                    segmentLengthSquared == 0d
                            ? 0d
                            : Math.max(
                            0d,
                            Math.min(
                                    1d,
                                    (pointX * directionX + pointY * directionY)
                                            / segmentLengthSquared
                            )
                    );

            double distance =
                    Math.hypot(
                            pointX - projectionRatio * directionX,
                            pointY - projectionRatio * directionY
                    );

            // Strict less-than keeps the first of several equally close segments, and segments
            // within a cell are listed in index order.
            if (distance < minimumDistance) {
                minimumDistance = distance;
                // Length up to the segment start plus the covered part of it, then scaled. For
                // example, 500 m before it, a 200 m segment at ratio 0.25 and scale 1 give 550.
                minimumMeters =
                        (cumulativeDistances[segmentIndex - 1]
                                + Math.sqrt(segmentLengthSquared) * projectionRatio)
                                * scale;
            }
        }

        return new PriceRange(minimumMeters, minimumDistance);
    }

    /**
     * floor keeps negative values in their own cell, so −1 m maps to cell −1 rather than 0.
     */
    public static int cellCoord(double meters) {
        return (int) Math.floor(meters / 2_000d);
    }
}
