/*
 * Draws the major depth contours onto the existing map image. In non-barycentric mode the edge
 * detector reads a bitmap made from the current map image. In barycentric mode the triangles are
 * first redrawn with flat fills from the major palette into a separate scratch bitmap, and that
 * bitmap becomes the edge detector's source. Either way options._mapImage must already exist;
 * GenerateFullMap ensures this by running just before this step in MapGenerationFilterList.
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

public class GenerateMajorContour implements IMapGenerationFilter {
    @Override
    public boolean process(MapGenerationOptions options) {
        // Non-barycentric maps take their contours from a copy of the current map image
        if (!options.isBarycentric)
            EdgeDetectEngine.Process(Bitmap.createBitmap(options._mapImage), options._mapImage, 0.5f);
        else
        {
            // The scratch bitmap gets the same truncated size as the map image built by
            // GenerateFullMap and starts with all pixels transparent.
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

                // Unlike GenerateFullMap, which passes the minor palette and
                // options.isBarycentric, this pass uses the major palette and fixes the fill flag
                // to false.
                BarycentricMapBitmapGenerator.fillTriangle(new MapGenerationPointWithDepthInfo(relVertex1,triangle.a.depth), new MapGenerationPointWithDepthInfo(relVertex2,triangle.b.depth), new MapGenerationPointWithDepthInfo(relVertex3,triangle.c.depth),canvas, options.triangulator.getMaxDepth(), options.majorColorPalette, false);

            }
            // The scratch bitmap is the source and options._mapImage the target. The third
            // argument is 1.0f here, against 0.5f in the non-barycentric branch.
            EdgeDetectEngine.Process(bmpMinorRef, options._mapImage, 1.0f  );
        }
        return true;
    }

}
