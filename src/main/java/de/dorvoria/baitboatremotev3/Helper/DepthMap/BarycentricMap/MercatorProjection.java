/*
 * Converts latitude and longitude to Web-Mercator pixel coordinates, with a world 256 pixels wide
 * at level 0 that doubles per level. The constructors pick a zoom level at which two given
 * positions are at most 3000 pixels apart on either axis, and geoPointToPixel then projects at
 * that level. Two spherical helpers give haversine distance and a great-circle midpoint; neither
 * depends on the zoom level.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

import org.osmdroid.util.GeoPoint;

public class MercatorProjection {
    /**
     * Starting value only: the constructors decrement before the first test, so the highest level
     * checked is 24.
     */
    public int _zoomLevel = 25;

    // Lowers the zoom level until both points lie within 3000 pixels of each other
    public MercatorProjection( LatLng fromPos, LatLng toPos ){

        Point glt;
        Point grb;

        int maxDistance = Integer.MAX_VALUE;

        // Stops once the larger axis span is 3000 px or less, or after trying level 1. When level
        // 2 passes the test it drops to 1, and then the condition fails. For example, a span of
        // 5000 px at 24 becomes 2500 px at 23, so 23 is kept.
        while( maxDistance > 3000 && _zoomLevel >= 2 ){
            _zoomLevel-=1;

            glt = geoPointToPixel( fromPos );
            grb = geoPointToPixel( toPos );

            int width = grb.x - glt.x;

            maxDistance = Math.max( Math.abs(grb.y - glt.y), Math.abs(width) );
        }
    }


    /**
     * Same search as the LatLng constructor, for osmdroid points.
     */
    public MercatorProjection( GeoPoint fromPos, GeoPoint toPos ){

        Point glt;
        Point grb;

        int maxDistance = Integer.MAX_VALUE;

        while( maxDistance > 3000 && _zoomLevel >= 2 ){
            _zoomLevel-=1;

            glt = geoPointToPixel( fromPos );
            grb = geoPointToPixel( toPos );

            int width = grb.x - glt.x;

            maxDistance = Math.max( Math.abs(grb.y - glt.y), Math.abs(width) );
        }
    }

    /**
     * Maps longitude -180..180 linearly to 0..256: -180 gives 0, 0 gives 128, and 180 gives 256.
     */
    public Double lonToXWorld(Double lon) {
        Double worldwidthPx = Math.pow(2, 0) * 256.0;
        Double pixelsPerLonRadian = worldwidthPx / (2 * Math.PI);
        Double origX = worldwidthPx * -1.0 / 2.0;

        Double px = pixelsPerLonRadian * Math.toRadians(lon) - origX;

        return px;
    }

    /**
     * Mercator y with north at the top: latitude 0 gives 128, and higher latitudes give smaller
     * values. At ±90 the log term is unbounded.
     */
    public Double latToYWorld(Double lat) {
        Double worldheightPx = Math.pow(2, 0) * 256.0;
        Double pixelsPerLatRadian = worldheightPx / (2 * Math.PI);
        Double origY = worldheightPx / 2.0;

        Double py = pixelsPerLatRadian / 2 * Math.log((1 + Math.sin(Math.toRadians(lat))) / (1 - Math.sin(Math.toRadians(lat)))) - origY;
        py *= -1;

        return py;
    }

    /**
     * Scales level-0 world pixels by 2^level and rounds. For example, worldX 128 at level 10 gives
     * 131072.
     */
    public Point worldToPixel(Double worldX, Double worldY, int level){

        int scale = (int)Math.pow(2, level);
//        World X coordinate * 2^pyramidLevel
        int pixelX = (int) Math.round(worldX * scale);
        int pixelY = (int) Math.round(worldY * scale);

        return new Point(pixelX, pixelY);
    }

    public Point geoPointToPixel(GeoPoint pos){
        Double mx = lonToXWorld(pos.getLongitude());
        Double my = latToYWorld(pos.getLatitude());

        return worldToPixel(mx, my, _zoomLevel);
    }

    public Point geoPointToPixel(LatLng pos){
        Double mx = lonToXWorld(pos.longitude);
        Double my = latToYWorld(pos.latitude);

        return worldToPixel(mx, my, _zoomLevel);
    }

    // Haversine distance in metres
    public float distFrom(double lat1, double lng1, double lat2, double lng2) {
        // Mean Earth radius in metres. The result is cast to float.
        double earthRadius = 6371000;
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = sindLat * sindLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * sindLng * sindLng;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        float dist = (float) (earthRadius * c);

        return dist;
    }

    /**
     * Great-circle midpoint. Inputs and the returned LatLng are in degrees, and the longitude is
     * not wrapped into -180..180.
     */
    public LatLng midPoint(double lat1, double lng1, double lat2, double lng2) {
        double dLng = Math.toRadians(lng2 - lng1);

        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lng1 = Math.toRadians(lng1);

        double Bx = Math.cos(lat2) * Math.cos(dLng);
        double By = Math.cos(lat2) * Math.sin(dLng);
        double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt( (Math.cos(lat1)+Bx)*(Math.cos(lat1)+Bx) + By*By) );
        double lng3 = lng1 + Math.atan2(By, Math.cos(lat1) + Bx);

        return new LatLng(Math.toDegrees(lat3),Math.toDegrees(lng3));
    }

}
