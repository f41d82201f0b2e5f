// Stand-in for the changed copy of the Delaunay triangulation library
// (io.github.jdiemke.triangulation.Triangle2D).
package io.github.jdiemke.triangulation;

public class Triangle2D {
    public Vector2D a, b, c;

    public Triangle2D(Vector2D a, Vector2D b, Vector2D c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
