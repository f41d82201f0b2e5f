/*
 * A point with an optional depth, which is left at 0 by the two-argument constructor. equals
 * compares only x and y, and absDist returns the Euclidean distance.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.Conrec;

public class Point2f {
    public float x, y, depth;

    public Point2f(float x, float y, float depth) {
        this.x = x;
        this.y = y;
        this.depth = depth;
    }

    public Point2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean equals(Point2f a) {
        return x == a.x && y == a.y;
    }

    public float absDist(Point2f a) {
        return (float) Math.sqrt((y - a.y) * (y - a.y) + (x - a.x) * (x - a.x));
    }
}
