// Stand-in for the changed copy of the Delaunay triangulation library
// (io.github.jdiemke.triangulation.DelaunayTriangulator): the triangulation is handed on to JTS;
// it adds the deepest sounding and the bounding rectangle of the points.
package io.github.jdiemke.triangulation;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelaunayTriangulator {
    private final List<Vector2D> points;
    private final List<Triangle2D> triangles = new ArrayList<>();

    public DelaunayTriangulator(List<Vector2D> points) {
        this.points = points;
    }

    /** Throws IllegalArgumentException with fewer than three points. */
    public void triangulate() {
        // The jdiemke library throws its checked NotEnoughPointsException here, also for a null
        // point list; this stub throws IllegalArgumentException instead.
        if (points.size() < 3)
            throw new IllegalArgumentException("at least three points are needed");
        triangles.clear();
        Map<String, Vector2D> byPosition = new HashMap<>();
        List<Coordinate> coordinates = new ArrayList<>();
        for (Vector2D v : points) {
            byPosition.put(v.x + "/" + v.y, v);
            coordinates.add(new Coordinate(v.x, v.y));
        }
        DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
        builder.setSites(coordinates);
        Geometry result = builder.getTriangles(new GeometryFactory());
        for (int i = 0; i < result.getNumGeometries(); i++) {
            Coordinate[] c = result.getGeometryN(i).getCoordinates();
            triangles.add(new Triangle2D(byPosition.get(c[0].x + "/" + c[0].y), byPosition.get(c[1].x + "/" + c[1].y),
                    byPosition.get(c[2].x + "/" + c[2].y)));
        }
    }

    public List<Triangle2D> getTriangles() {
        return triangles;
    }

    public double getMaxDepth() {
        double max = 0;
        for (Vector2D v : points) max = Math.max(max, v.depth);
        return max;
    }

    /** Corners (minLat, maxLon), (maxLat, maxLon), (maxLat, minLon), (minLat, minLon). */
    public ArrayList<GeoPoint> getBoundarieRectangleGeoPoints() {
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (Vector2D v : points) {
            minLat = Math.min(minLat, v.x);
            maxLat = Math.max(maxLat, v.x);
            minLon = Math.min(minLon, v.y);
            maxLon = Math.max(maxLon, v.y);
        }
        ArrayList<GeoPoint> corners = new ArrayList<>();
        corners.add(new GeoPoint(minLat, maxLon));
        corners.add(new GeoPoint(maxLat, maxLon));
        corners.add(new GeoPoint(maxLat, minLon));
        corners.add(new GeoPoint(minLat, minLon));
        return corners;
    }
}
