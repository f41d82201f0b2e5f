/*
 * Simulates boat movement for demo mode. DemoDrive takes the bearing from the current position to
 * the target point and publishes it as the GPS heading. It then perturbs that bearing by up to 20
 * degrees either way and raises the speed by 0 to 20. Finally it moves the position with
 * interpolate and writes a random depth and a fixed satellite count back through
 * BaitBoatComHelper.
 */
package de.dorvoria.baitboatremotev3.Helper.Navigation;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;

import org.osmdroid.util.GeoPoint;

public class DemoDrive {

    // approximate degree/radian conversion factors
    private static final double DEG_TO_RAD = 0.017444444820284843;
    private static final double RAD_TO_DEG = 57.3248405456543;

    // location - your current location
    // bearing - the bearing in radians
    // distance - the distance in metres
    public static GeoPoint interpolate(GeoPoint location,double bearing,double distance){
        // This turns metres into the angular distance along the sphere; for example, 100 m becomes
        // about 1.57e-5 rad.
        distance = distance/ 6371000;  //earth radius in meters

        double lat1 = DEG_TO_RAD * location.getLatitude();
        double lng1 = DEG_TO_RAD * location.getLongitude();
        double lat2 = Math.asin( Math.sin(lat1)*Math.cos(distance) +
                Math.cos(lat1)*Math.sin(distance)*Math.cos(bearing) );
        double lng2 = lng1 + Math.atan2(Math.sin(bearing)*Math.sin(distance)*Math.cos(lat1),
                Math.cos(distance)-Math.sin(lat1)*Math.sin(lat2));
        return new GeoPoint(lat2*RAD_TO_DEG, lng2*RAD_TO_DEG);
    }

    public static double getbearing(GeoPoint current, GeoPoint next){
        double lat1 = current.getLatitude() * DEG_TO_RAD;
        double long1 = current.getLongitude() * DEG_TO_RAD;
        double lat2 = next.getLatitude() * DEG_TO_RAD;
        double long2 = next.getLongitude() * DEG_TO_RAD;

        double dLon = long2 - long1;
        double  y = Math.sin(dLon) * Math.cos(lat2);
        double  x = Math.cos(lat1)*Math.sin(lat2) - Math.sin(lat1)*Math.cos(lat2)*Math.cos(dLon);

        double brng = Math.atan2(y, x);
        // atan2 gives -180 to 180 degrees once converted, so adding 360 and taking the remainder
        // maps it to 0 to 360; for example, -90 becomes 270.
        return (360 + (brng * RAD_TO_DEG)) % 360;
    }

    public static double getVariance() {
        // Gives a uniform value from -20 up to, but not including, 20.
        return 0 + Math.random() * 40 - 20;
    }

    public static void DemoDrive(GeoPoint point, double speed) {
        // get the new bearing to that point
        double bearing = getbearing(BaitBoatComHelper.getCurrentPosition(), point);

        // The heading is published before the variance is added, so the reported heading is the
        // exact bearing to the target.
        BaitBoatComHelper.setGpsHeading(bearing);

        // get the bearing and introduce some variance to it
        bearing += getVariance();

        // add variance
        speed += Math.abs(getVariance());

        // The bearing goes in as radians, and speed/100 is used as metres; for example, speed 50
        // plus variance 10 moves the boat 0.6 m per call.
        GeoPoint newLocation = interpolate(BaitBoatComHelper.getCurrentPosition(), bearing * DEG_TO_RAD, speed / 100);

        BaitBoatComHelper.setCurrentPosition(newLocation);
        BaitBoatComHelper.setCurrentDepth((float) (0 + Math.random() * 1.1f));
        BaitBoatComHelper.SetSatellitesUsed(5);
    }

}
