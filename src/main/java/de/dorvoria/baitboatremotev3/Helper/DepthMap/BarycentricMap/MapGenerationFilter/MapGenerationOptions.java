/*
 * Mutable state passed through the generation steps: inputs set by ProcessMap, geometry and
 * metadata from GenerateMetaInfo, and the bitmap from GenerateFullMap.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter;

import android.graphics.Bitmap;
import android.graphics.Point;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.BarycentricMapMetaInfo;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MercatorProjection;

import io.github.jdiemke.triangulation.DelaunayTriangulator;
import io.github.jdiemke.triangulation.Triangle2D;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class MapGenerationOptions {
    public boolean isBarycentric;

    /**
     * Pixel position of options.bottomRight under mercatorProjection, passed as the reference to
     * getRelCoordinates by the drawing steps.
     */
    public Point topLeftCoordinate;
    public GeoPoint topLeft;
    public GeoPoint bottomRight;

    public BarycentricMapMetaInfo _metaInfo;
    public Bitmap _mapImage;
    public boolean success;

    /**
     * Pixel differences between the projected corners, cast to int when bitmaps are created.
     */
    public double imageWidth;
    public double imageHeight;

    public int currentStep;
    public int currentStepProgress;

    public MercatorProjection mercatorProjection;

    public DelaunayTriangulator triangulator;

    public int[] minorColorPalette;
    public int[] majorColorPalette;

    public List<Triangle2D> triangleSoup;
}
