/*
 * Prepares the geometry that the drawing steps read. It makes sure the triangulator has triangles,
 * then takes two opposite corners of its boundary rectangle. From those it fills the metadata
 * corners and bounds, builds the projection, and sets the pixel reference point and image size. It
 * must run first, because only this step sets triangleSoup, mercatorProjection, topLeftCoordinate
 * and the image size.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.Filter;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.BarycentricMapMetaInfo;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.IMapGenerationFilter;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationOptions;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MercatorProjection;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class GenerateMetaInfo implements IMapGenerationFilter
{
    /**
     * Boxes each int into an Integer in the same order. An empty array gives an empty result, and
     * a null array throws NullPointerException.
     */
    public static Integer[] toObject( final int[] array ) {
        final Integer[] result = new Integer[array.length];

        for (int i = 0; i < array.length; i++) {
            result[i]= array[i];
        }
        return result;
    }
    @Override
    public boolean process(MapGenerationOptions options) {
        try {
            // Triangulation runs only when the triangulator holds no triangles yet, so an already
            // triangulated set is reused as it is.
            if (options.triangulator.getTriangles().size() == 0)
                options.triangulator.triangulate();
        }
        catch (Exception e)
        {
            // triangulation errors are ignored; whatever triangles exist are used
        }

        options.triangleSoup = options.triangulator.getTriangles();
        ArrayList<GeoPoint> boundaries = options.triangulator.getBoundarieRectangleGeoPoints();
        options.topLeft = boundaries.get(0); //top left
        options.bottomRight = boundaries.get(2); //bottom right

        options._metaInfo = new BarycentricMapMetaInfo();
        // Min and max order the two corners, so the result does not depend on which one has the
        // larger latitude or longitude. With latitudes 52.1 and 52.0, south is 52.0 and north is
        // 52.1.
        options._metaInfo.southWest = new LatLng(
                Math.min(options.topLeft.getLatitude(),options.bottomRight.getLatitude()),
                Math.min(options.topLeft.getLongitude(),options.bottomRight.getLongitude()));
        options._metaInfo.southEast = new LatLng(
                Math.min(options.topLeft.getLatitude(),options.bottomRight.getLatitude()),
                Math.max(options.topLeft.getLongitude(),options.bottomRight.getLongitude()));
        options._metaInfo.northWest = new LatLng(
                Math.max(options.topLeft.getLatitude(),options.bottomRight.getLatitude()),
                Math.min(options.topLeft.getLongitude(),options.bottomRight.getLongitude()));
        options._metaInfo.northEast = new LatLng(
                Math.max(options.topLeft.getLatitude(),options.bottomRight.getLatitude()),
                Math.max(options.topLeft.getLongitude(),options.bottomRight.getLongitude()));
        options._metaInfo.latLngBounds = new LatLngBounds(options._metaInfo.southWest, options._metaInfo.northEast);

        options.mercatorProjection = new MercatorProjection(options.bottomRight, options.topLeft);
        // Width and height are the pixel differences between the two projected corners. The
        // projection of options.bottomRight becomes the reference point that later steps pass to
        // getRelCoordinates.
        options.topLeftCoordinate = options.mercatorProjection.geoPointToPixel(options.bottomRight); //top Left
        Point  bottomRight = options.mercatorProjection.geoPointToPixel(options.topLeft); //bottom right
        options.imageWidth = bottomRight.x-options.topLeftCoordinate.x;
        options.imageHeight = bottomRight.y-options.topLeftCoordinate.y;

        options._metaInfo.maxDepth = options.triangulator.getMaxDepth();
        // The palette is boxed into Integers for the metadata, so a null minor palette fails here.
        options._metaInfo.colorArray = toObject(options.minorColorPalette);
        return true;
    }
}
