/*
 * Turns three fixed coordinates into vectors relative to the start point, computes a heading with
 * AngleWeight 1, and reads its bearing; the values stay in local variables.
 */
package de.dorvoria.baitboatremotev3.Helper.Navigation;

import org.osmdroid.util.GeoPoint;

public class NavigationTest {

    public static void Test() {
        GeoPoint start = new GeoPoint(51.300233, 6.568032);
        GeoPoint target = new GeoPoint(51.300294, 6.566305);

        GeoPoint BBpos = new GeoPoint(51.300642, 6.567474);

        double targetDbgBrng = start.bearingTo(target);

        Vector2 targetVec = Vector2.DirVectorFromGeopoint(start, target);

        BaitBoat bb = new BaitBoat();

        bb.AngleWeight = 1.0;
        bb.Position = Vector2.DirVectorFromGeopoint(start, BBpos);

        bb.HeadingVect = bb.CalculateNewHeading(Vector2.DirVectorFromGeopoint(start, target));

        double brng = bb.HeadingVect.GetBearing();



    }

}
