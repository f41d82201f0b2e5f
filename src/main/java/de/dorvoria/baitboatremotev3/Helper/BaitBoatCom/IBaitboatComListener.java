/*
 * Callbacks for connection state changes, new boat positions and ultrasonic distance readings.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import org.osmdroid.util.GeoPoint;

public interface IBaitboatComListener {
    void connectionStateChanged(boolean state);
    void notifyPositionChanged(GeoPoint p);
    void notifyUltraSonicRdy(double distance);
}
