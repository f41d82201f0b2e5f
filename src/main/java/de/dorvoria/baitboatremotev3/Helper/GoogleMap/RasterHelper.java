/*
 * Builds a zigzag fill route across an outline given as a sequence of map markers. Markers are
 * projected to screen pixels through the map's current projection, consecutive pairs become line
 * segments, and a pixel bounding box is gathered in the same pass. getRasterPolyLine sweeps
 * parallel scan lines across that box, spaced by the grid size converted to pixels. It intersects
 * each scan line with every segment, keeps the lines that cross exactly twice, and converts their
 * ends back to LatLng. All pixel math uses the projection at call time, so the result depends on
 * the map's zoom and position when it is called.
 */
package de.dorvoria.baitboatremotev3.Helper.GoogleMap;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import de.dorvoria.baitboatremotev3.Helper.Navigation.DemoDrive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.osmdroid.util.GeoPoint;

public class RasterHelper{
    GoogleMap _map;
    View _mapView;
    RasterMode _mode;
    /**
     * Scan-line spacing before conversion; convertDistanceToPixels turns it into pixels at the
     * first marker on each getRasterPolyLine call.
     */
    double _gridSize;

    public RasterHelper(GoogleMap map, View mapView, RasterMode mode, double gridSize){
        _map = map;
        _mapView = mapView;
        _mode = mode;
        _gridSize = gridSize;
    }

    /**
     * HORIZONTAL sweeps rows of constant screen y and orders each row's crossings by x; VERTICAL
     * sweeps columns of constant x and orders them by y.
     */
    public enum RasterMode{
        HORIZONTAL,
        VERTICAL
    };

    /**
     * Wraps a marker so its pixel position is read from the projection at call time, not cached.
     */
    private class ProjectedMarker{
        Marker _marker;
        public ProjectedMarker(Marker marker){
            _marker = marker;
        }

        public Point getProjectedPoint(){
            Projection projection = _map.getProjection();
            return projection.toScreenLocation(_marker.getPosition());
        }
    }

    /**
     * Line through two screen points, stored with y negated so y grows upward as in y = mx + b;
     * the solve methods negate y again to return screen pixels.
     */
    private class LinearTransformation{
        Point _m1;
        Point _m2;

        public LinearTransformation(Point m1, Point m2){
            _m1 = new Point(m1.x, -m1.y);
            _m2 = new Point(m2.x, -m2.y);
        }

        public double getPitch(){
            return (_m2.y - _m1.y)/(double)(_m2.x - _m1.x);
        }

        public double getYIntercept(){
            // y=mx + b  =>  y-mx = b
            return _m1.y - getPitch() * _m1.x;
        }

        /**
         * Screen points (0,10) and (10,0) are stored as (0,-10) and (10,0), giving pitch 1 and
         * intercept -10; solving x = 5 gives y = -5, returned as screen point (5,5).
         */
        public Point solveForXComponentDrawable(double x){
            // Y = MX + B
            double y = getPitch() * x + getYIntercept();
            return new Point((int)x,(int)-y);
        }

        public Point solveForYComponentDrawable(double y){
            // (Y - B)/M = X; a vertical segment crosses at its own x.
            double x = _m1.x == _m2.x ? _m1.x : (y - getYIntercept())/getPitch();
            return new Point((int)x,(int)-y);
        }

        /**
         * Inclusive on both ends and independent of point order, so a scan line through an
         * endpoint counts as crossing the segment.
         */
        public boolean isBetweenPointsX(double x){
            return x>=_m1.x && x<= _m2.x || x>= _m2.x && x<=_m1.x;
        }

        public boolean isBetweenPointsY(double y){
            return y>=_m1.y && y<=_m2.y || y>=_m2.y && y<=_m1.y;
        }
    }

    /**
     * Holds the segments and the pixel bounding box gathered in one pass over the markers.
     */
    private class LinearTransformationResult{
        public ArrayList<LinearTransformation> LinearTransformations;
        public PointMaxMin PointMaxMin;
        public LinearTransformationResult(){
            LinearTransformations = new ArrayList<>();
            PointMaxMin = new PointMaxMin();
        }
    }

    /**
     * Running bounding box; it keeps its MAX_VALUE/MIN_VALUE start values when no point is added,
     * as with an empty marker list.
     */
    private class PointMaxMin{
        int _minX =Integer.MAX_VALUE;
        int _minY=Integer.MAX_VALUE;
        int _maxX=Integer.MIN_VALUE;
        int _maxY=Integer.MIN_VALUE;

        public PointMaxMin(){
        }

        public void addPoint(Point p){
            if(p.x > _maxX) _maxX = p.x;
            if(p.x < _minX) _minX = p.x;

            if(p.y > _maxY) _maxY = p.y;
            if(p.y < _minY) _minY = p.y;
        }

        public int getMaxX(){
            return _maxX;
        }

        public int getMaxY(){
            return _maxY;
        }

        public int getMinX(){
            return _minX;
        }

        public int getMinY(){
            return _minY;
        }
    }

    /**
     * Projects each marker once and joins consecutive ones, so n markers give n-1 segments. The
     * last marker is not joined back to the first, so a closed outline needs its first position
     * repeated at the end. Every projected point, including the first, feeds the bounding box.
     */
    private LinearTransformationResult getLinearTransformations(ArrayList<Marker> allMarkers){
        LinearTransformationResult result = new LinearTransformationResult();
        Point lastPoint = null;

        for(Marker currentMarker : allMarkers){
            if(lastPoint==null) {
               lastPoint = new ProjectedMarker(currentMarker).getProjectedPoint();
               result.PointMaxMin.addPoint(lastPoint);
            }
            else {
                Point currentPoint = new ProjectedMarker(currentMarker).getProjectedPoint();
                result.PointMaxMin.addPoint(currentPoint);
                LinearTransformation tf = new LinearTransformation(lastPoint,currentPoint);
                result.LinearTransformations.add(tf);
                lastPoint = currentPoint;
            }
        }

        return result;
    }

    /**
     * For HORIZONTAL the screen row value is negated into the segment's flipped y space, so each
     * returned point comes back with y equal to value.
     */
    private ArrayList<Point> getIntersections(double value, ArrayList<LinearTransformation> transformations){
        ArrayList<Point> result = new ArrayList<>();
        for(LinearTransformation transformation : transformations){

            switch(_mode){
                case HORIZONTAL:{

                    if(transformation.isBetweenPointsY(-value)) {
                        Point p  = transformation.solveForYComponentDrawable(-value);
                        result.add(p);
                    }
                    break;
                }
                case VERTICAL:{
                    if(transformation.isBetweenPointsX(value)) {
                        Point p = transformation.solveForXComponentDrawable(value);
                        result.add(p);
                    }
                    break;
                }
            }
        }

        // Sorting puts the two ends of a fill line in left-to-right or top-to-bottom order, which
        // getRasterPolyLine then reverses on alternate lines.
        result.sort(new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                switch(_mode){
                    case HORIZONTAL: {
                        return o1.x - o2.x;
                    }
                    case VERTICAL: {
                        return o1.y - o2.y;
                    }
                }
                return 0;
            }
        });

        return result;
    }

    /**
     * Draws each segment's full line in red between the bounding box's left and right edges,
     * converting the pixel ends back to LatLng with the same projection.
     */
    public void addLinearTransformationsDebug(ArrayList<Marker> allMarkers){
        Projection projection = _map.getProjection();
        LinearTransformationResult linear = getLinearTransformations(allMarkers);
        for(LinearTransformation t : linear.LinearTransformations){

            int maxX = linear.PointMaxMin.getMaxX();
            Point p1 = t.solveForXComponentDrawable(linear.PointMaxMin.getMinX());
            Point p2 = t.solveForXComponentDrawable(maxX);

            PolylineOptions pol = new PolylineOptions().width(2)
                    .color(Color.RED);

            pol.add(projection.fromScreenLocation(p1));
            pol.add(projection.fromScreenLocation(p2));

            _map.addPolyline(pol);
        }
    }

    /**
     * Offsets the marker position by distance via DemoDrive.interpolate with 90 as its second
     * argument, projects both positions, and returns the straight pixel distance truncated to int;
     * offsets of 30 and 40 pixels give 50.
     */
    public int convertDistanceToPixels(Marker marker, double distance){
        Projection projection = _map.getProjection();
        LatLng center = marker.getPosition();
        GeoPoint radiusMeter = DemoDrive.interpolate(new GeoPoint(center.latitude, center.longitude), 90, distance);
        LatLng radiusLatLng = new LatLng(radiusMeter.getLatitude(), radiusMeter.getLongitude());
        Point centerPoint = projection.toScreenLocation(center);
        Point radiusPoint = projection.toScreenLocation(radiusLatLng);
        int radiusXPixels = radiusPoint.x - centerPoint.x;
        int radiusYPixels = radiusPoint.y - centerPoint.y;
        return (int)Math.sqrt(radiusXPixels*radiusXPixels + radiusYPixels*radiusYPixels);
    }

    /**
     * Needs at least one marker, since the first one sets the pixel spacing; the scan range is the
     * box's y span for HORIZONTAL or its x span for VERTICAL.
     */
    public PolylineOptions getRasterPolyLine(ArrayList<Marker> allMarkers){
        PolylineOptions route = new PolylineOptions().width(2);
        LinearTransformationResult linear = getLinearTransformations(allMarkers);
        Projection projection = _map.getProjection();
        int incr = convertDistanceToPixels(allMarkers.get(0), _gridSize);
        int max=0, min=0;

       switch(_mode) {
            case HORIZONTAL:
                max = linear.PointMaxMin.getMaxY();
                min = linear.PointMaxMin.getMinY();
                break;

            case VERTICAL:
                max = linear.PointMaxMin.getMaxX();
                min = linear.PointMaxMin.getMinX();
                break;
       }

        // Scan lines run from min up to but not including max, incr pixels apart, and at least
        // one pixel apart. Every other used line runs backwards, so the route zigzags.
        int lineNumber = 0;
        // With min 100, max 400 and incr 50, lines are tried at 100, 150, ..., 350, and a line at
        // 400 is never tried.
        for(int i = min; i < max; i+=Math.max(incr, 1)) {
            ArrayList<Point> intersection = getIntersections(i, linear.LinearTransformations);
            // A line meeting more than two segments, as in a concave outline or through a vertex
            // two segments share, adds nothing to the route.
            if (intersection.size()==2) {
                // lineNumber counts used lines only, so skipped lines do not break the
                // alternation.
                if (lineNumber++ % 2 == 1) Collections.reverse(intersection);
                LatLng p = projection.fromScreenLocation(intersection.get(0));
                LatLng pp = projection.fromScreenLocation(intersection.get(1));

                //Sometimes line start at some point and ending same point do not add this line,
                //but only point. It uses fixed percision 5m
                GeoPoint start = new GeoPoint(p.latitude, p.longitude);
                GeoPoint end = new GeoPoint(pp.latitude, pp.longitude);
                if(start.distanceTo(end) < 5) {
                    route.add(p);
                }
                else {
                    route.add(p);
                    route.add(pp);
                }
            }
        }
        return route;
    }
}
