/*
 * Holds a level index and its value, plus the points gathered for that level, kept in the order
 * add receives them.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.Conrec;

import java.util.ArrayList;

public class ContourPoints {
    public int level;
    public float value;
    public ArrayList<Point2f> points;

    public ContourPoints(int level, float value) {
        this.level = level;
        this.value = value;
        points = new ArrayList<>();
    }

    public void add(Point2f point) {
        points.add(point);
    }
}
