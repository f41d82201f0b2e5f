/*
 * Screens GPS fixes with a sign vote and a jump limit. Latitude and longitude each keep a counter
 * that moves one step toward the sign of each fix and stops at -10 and 10. A fix passes only if
 * both counters agree with its signs and, when a previous fix exists, the fix lies under 5000 m
 * from it.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import org.osmdroid.util.GeoPoint;

public class GPSFilter {

    public int[ ] lastGPSDirections;
    public GeoPoint _lastGeoPoint;

    public GPSFilter() {
        lastGPSDirections = new int[2];
        reset();
    }

    /**
     * Zero counts as positive. After ten positive fixes, a negative latitude brings ten rejected
     * fixes before the eleventh passes. The previous point is updated even for rejected fixes.
     */
    public boolean filterGPSLatLng(GeoPoint pos) {

        boolean ret = true;
        if (pos.getLatitude() < 0) {
            if (lastGPSDirections[0] > -10) {
                lastGPSDirections[0]--;
            }
            ret &= lastGPSDirections[0] < 0;
        } else {
            if (lastGPSDirections[0] < 10) {
                lastGPSDirections[0]++;
            }
            ret &= lastGPSDirections[0] > 0;
        }

        if (pos.getLongitude() < 0) {
            if (lastGPSDirections[1] > -10) {
                lastGPSDirections[1]--;
            }
            ret &= lastGPSDirections[1] < 0;
        } else {
            if (lastGPSDirections[1] < 10) {
                lastGPSDirections[1]++;
            }
            ret &= lastGPSDirections[1] > 0;
        }

        if (ret) {
            if (_lastGeoPoint != null) {
                ret &= pos.distanceTo(_lastGeoPoint) < 5000; // 5 km from last point
            }
        }

        _lastGeoPoint = pos;
        return ret;
    }

    public void reset() {
        lastGPSDirections[0] = 0;
        lastGPSDirections[1] = 0;
        _lastGeoPoint = null;
    }
}
