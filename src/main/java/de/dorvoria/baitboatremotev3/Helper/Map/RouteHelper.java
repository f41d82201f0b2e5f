/*
 * Derives a map centre for a saved route. GetValidGeoPoints keeps only the points whose action is
 * "drive", and GetRouteCenter averages them with GetCentralGeoCoordinate. A route that is null or
 * has no points falls back to the boat's current position from BaitBoatComHelper.
 */
package de.dorvoria.baitboatremotev3.Helper.Map;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class RouteHelper {
    SavedRoutesHelper.SavedRouteObject route;
    public RouteHelper(SavedRoutesHelper.SavedRouteObject route)
    {
        this.route=route;
    }

    // A naive approach: averages the points as unit vectors and converts the mean back to latitude/longitude
    public static GeoPoint GetCentralGeoCoordinate(
            ArrayList<GeoPoint> geoPoints)
    {
        // A single point is returned unchanged. Otherwise each point becomes a unit vector, the
        // vectors are averaged, and the mean's direction is converted back to degrees. Example:
        // (0,0) and (0,90) give x 0.5, y 0.5 and z 0, so the longitude is atan2(0.5, 0.5) = 45 and
        // the latitude is 0.
        if (geoPoints.size() == 1)
        {
            return geoPoints.get(0);
        }

        double x = 0;
        double y = 0;
        double z = 0;

        for(GeoPoint geoPoint : geoPoints)
        {
            double latitude = geoPoint.getLatitude() * Math.PI / 180;
            double longitude = geoPoint.getLongitude() * Math.PI / 180;

            x += Math.cos(latitude) * Math.cos(longitude);
            y += Math.cos(latitude) * Math.sin(longitude);
            z += Math.sin(latitude);
        }

        int total = geoPoints.size();

        x = x / total;
        y = y / total;
        z = z / total;

        double centralLongitude = Math.atan2(y, x);
        double centralSquareRoot = Math.sqrt(x * x + y * y);
        // Latitude is the angle of the mean vector above the equatorial plane, so the vector's
        // shortened length does not affect it.
        double centralLatitude = Math.atan2(z, centralSquareRoot);

        return new GeoPoint(centralLatitude * 180 / Math.PI,
                centralLongitude * 180 / Math.PI);
    }

    public ArrayList<GeoPoint> GetValidGeoPoints()
    {
        // Returns null rather than an empty list when the route has no points; GetRouteCenter
        // checks the same conditions before calling this.
        if (route == null || route.getRouteGeoPoints() == null ||
                route.getRouteGeoPoints().size() <= 0)
            return null;
        ArrayList<GeoPoint> retval = new ArrayList<GeoPoint>();
        for(SavedRoutesHelper.SavedRoutePointObject geoPoint : route.getRouteGeoPoints())
        {
            if(geoPoint.action != null && geoPoint.action.equals("drive")) {
                retval.add(geoPoint.getGeoPoint());
            }
        }
        return retval;
    }

    public GeoPoint GetRouteCenter()
    {
        if (route == null || route.getRouteGeoPoints() == null || route.getRouteGeoPoints().size() <= 0)
            return BaitBoatComHelper.getCurrentPosition();

        return GetCentralGeoCoordinate(GetValidGeoPoints());
    }
}
