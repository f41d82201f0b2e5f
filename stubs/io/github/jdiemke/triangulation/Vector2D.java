// Stand-in for the changed copy of the Delaunay triangulation library
// (io.github.jdiemke.triangulation.Vector2D): a point with a depth; the app puts latitude in x.
package io.github.jdiemke.triangulation;

public class Vector2D {
    public double x, y, depth;

    public Vector2D(double x, double y, double depth) {
        this.x = x;
        this.y = y;
        this.depth = depth;
    }
}
