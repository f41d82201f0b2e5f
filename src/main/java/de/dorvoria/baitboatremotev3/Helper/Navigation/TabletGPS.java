/*
 * Forwards each location fix to the communication helper as a latitude/longitude point.
 */
package de.dorvoria.baitboatremotev3.Helper.Navigation;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import org.osmdroid.util.GeoPoint;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;

/**
 * Hands the tablet's own GPS fixes on as the current position.
 */
public class TabletGPS implements LocationListener {
    /**
     * Held only so getLocationManager can hand it out; this class never registers with it itself.
     */
    private final LocationManager locationManager;

    public TabletGPS(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only latitude and longitude are passed on; altitude, accuracy and time of the fix are
        // dropped.
        BaitBoatComHelper.TabletGPSPositionUpdate(new GeoPoint(location.getLatitude(), location.getLongitude()));
    }
}
