/*
 * Draws every triangle of the soup straight onto the existing map image. It uses the same
 * projection and top-left reference as the other steps but passes a null palette and the flat-fill
 * flag. It creates no bitmap, so options._mapImage must already be set, for example by
 * GenerateFullMap. It also relies on GenerateMetaInfo having set the projection, the reference
 * point and the triangle list.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.Filter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.BarycentricMapBitmapGenerator;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.IMapGenerationFilter;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationOptions;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationPointWithDepthInfo;

import io.github.jdiemke.triangulation.Triangle2D;

import org.osmdroid.util.GeoPoint;

public class GenerateMapShadow implements IMapGenerationFilter {
    @Override
    public boolean process(MapGenerationOptions options) {
        // Drawing goes into the shared bitmap itself, so anything earlier steps painted there can
        // be overdrawn.
        Canvas canvas = new Canvas(options._mapImage);

        for (Triangle2D triangle : options.triangleSoup){
            Point vertex1 = options.mercatorProjection.geoPointToPixel(new GeoPoint(triangle.a.x, triangle.a.y));
            Point vertex2 = options.mercatorProjection.geoPointToPixel(new GeoPoint(triangle.b.x, triangle.b.y));
            Point vertex3 = options.mercatorProjection.geoPointToPixel(new GeoPoint(triangle.c.x, triangle.c.y));

            // Each projected vertex is made relative to options.topLeftCoordinate, the same
            // reference the other drawing steps use, so the triangles land at matching pixels.
            Point relVertex1 = BarycentricMapBitmapGenerator.getRelCoordinates(vertex1, options.topLeftCoordinate);
            Point relVertex2 = BarycentricMapBitmapGenerator.getRelCoordinates(vertex2,  options.topLeftCoordinate);
            Point relVertex3 = BarycentricMapBitmapGenerator.getRelCoordinates(vertex3, options.topLeftCoordinate);

            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            Path processing = new Path();
            processing.moveTo(relVertex1.x, relVertex1.y);
            processing.lineTo(relVertex2.x, relVertex2.y);
            processing.lineTo(relVertex3.x, relVertex3.y);
            processing.lineTo(relVertex1.x, relVertex1.y);

            // Apart from the target canvas, this call differs from the one in GenerateFullMap only
            // in the null palette and the fixed false flag.
            BarycentricMapBitmapGenerator.fillTriangle(new MapGenerationPointWithDepthInfo(relVertex1,triangle.a.depth), new MapGenerationPointWithDepthInfo(relVertex2,triangle.b.depth), new MapGenerationPointWithDepthInfo(relVertex3,triangle.c.depth),canvas, options.triangulator.getMaxDepth(), null, false);

        }
        return true;
    }
}
