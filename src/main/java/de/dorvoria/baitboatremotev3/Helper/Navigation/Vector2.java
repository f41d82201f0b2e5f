package de.dorvoria.baitboatremotev3.Helper.Navigation;

import org.osmdroid.util.GeoPoint;

/**
 * A 2D vector where Y points north and X points east, as DirVectorFromGeopoint shows. GetBearing
 * measures the angle clockwise from the up vector, using the unsigned angle from DirectionTo.
 */
public class Vector2 {
    public double X;
    public double Y;

    public Vector2(double x, double y){
        X = x;
        Y = y;
    }

    public double GetLength(){
        return java.lang.Math.sqrt(X * X + Y * Y);
    }

    public double DirectionTo(Vector2 otherVec){
        // This is the unsigned angle from the dot product, from 0 to 180; a zero-length vector
        // yields NaN.
        return ToDegrees(Math.acos((X * otherVec.X + Y * otherVec.Y) / (GetLength() * otherVec.GetLength())));
    }

    public Vector2 Normalize(){
        return new Vector2(X / GetLength(), Y / GetLength());
    }

    public double GetBearing(){

        //Up Vector -> x * 0 + y * 1
        Vector2 up = new Vector2(0, 1);

        double brng = up.DirectionTo(this);

        // acos cannot tell sides apart, so a negative X mirrors the angle; for example, (-1,0)
        // gives 90, then -90, then 270.
        if(this.X < 0)
            brng *= -1;

        if(brng < 0)
            brng += 360;

        return brng;
    }

    public Vector2 add(Vector2 v2){
        return new Vector2(this.X + v2.X, this.Y + v2.Y);
    }

    public Vector2 subtract(Vector2 v2){
        return new Vector2(this.X - v2.X, this.Y - v2.Y);
    }

    public Vector2 multiply(double factor){
        return new Vector2(this.X * factor, this.Y * factor);
    }

    /**
     * The result is a unit vector for the bearing, scaled by the distance in metres; a bearing of
     * 90 gives (dist, 0).
     */
    public static Vector2 DirVectorFromGeopoint(GeoPoint p1, GeoPoint p2){
        double dist1 = p1.distanceTo(p2);
        double angle = ToRadians(90 - p1.bearingTo(p2));
        Vector2 tmp = new Vector2(Math.cos(angle), Math.sin(angle));

        return tmp.Normalize().Normalize().multiply(dist1);
    }

    public static double ToDegrees(double rad){
        return rad * 180 / Math.PI;
    }

    public static double ToRadians(double deg){
        return deg * Math.PI / 180;
    }
}
