/*
 * Draws the minor depth contours onto the existing map image. All triangles are redrawn with flat
 * fills into a fresh scratch bitmap of the image's size. The edge detector then takes that bitmap
 * as source and options._mapImage as target. It runs last in MapGenerationFilterList, after
 * GenerateFullMap has created the image and GenerateMajorContour has drawn onto it.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.Filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.BarycentricMapBitmapGenerator;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.IMapGenerationFilter;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationOptions;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationPointWithDepthInfo;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.EdgeDetectEngine;

import io.github.jdiemke.triangulation.Triangle2D;

import org.osmdroid.util.GeoPoint;

public class GenerateMinorContour implements IMapGenerationFilter {

    @Override
    public boolean process(MapGenerationOptions options) {
        // A zero or negative truncated size makes createBitmap throw IllegalArgumentException, as
        // in GenerateFullMap.
        Bitmap bmpMinorRef = Bitmap.createBitmap((int)options.imageWidth, (int)options.imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpMinorRef);
        for (Triangle2D triangle : options.triangleSoup){
            Point vertex1 = options.mercatorProjection.geoPointToPixel(new GeoPoint(triangle.a.x, triangle.a.y));
            Point vertex2 = options.mercatorProjection.geoPointToPixel(new GeoPoint(triangle.b.x, triangle.b.y));
            Point vertex3 = options.mercatorProjection.geoPointToPixel(new GeoPoint(triangle.c.x, triangle.c.y));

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

            // The palette depends on the mode: non-barycentric maps use the major palette here and
            // barycentric maps the minor one. The fill flag is always false.
            BarycentricMapBitmapGenerator.fillTriangle(new MapGenerationPointWithDepthInfo(relVertex1,triangle.a.depth), new MapGenerationPointWithDepthInfo(relVertex2,triangle.b.depth), new MapGenerationPointWithDepthInfo(relVertex3,triangle.c.depth),canvas, options.triangulator.getMaxDepth(), !options.isBarycentric?options.majorColorPalette:options.minorColorPalette, false);
        }
        // The third argument follows the same mode: 1.0f for non-barycentric maps and 0.5f for
        // barycentric ones.
        EdgeDetectEngine.Process(bmpMinorRef, options._mapImage, !options.isBarycentric?1.0f:0.5f);

        return true;
    }
}
