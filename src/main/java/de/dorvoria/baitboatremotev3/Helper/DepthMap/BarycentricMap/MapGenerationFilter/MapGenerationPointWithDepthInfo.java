/*
 * Screen point that also carries a depth, narrowed from double to float; x and y are copied from
 * the given point.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter;

import android.graphics.Point;

public class MapGenerationPointWithDepthInfo extends Point {

    float depth;
    public MapGenerationPointWithDepthInfo(Point point, double depth)
    {
        super(point.x,point.y);
        this.depth = (float) depth;
    }

    public float getDepth() {
        return depth;
    }
}
