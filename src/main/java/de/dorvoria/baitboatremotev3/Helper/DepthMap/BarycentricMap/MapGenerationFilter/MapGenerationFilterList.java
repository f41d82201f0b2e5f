/*
 * Runs a fixed chain of map generation steps over one shared options object and returns that
 * object. ProcessMap fills in the inputs, then calls each filter in array order on the calling
 * thread, posting a progress update to the UI thread before each step.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter;

import android.app.Activity;
import android.app.ProgressDialog;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.Filter.GenerateFullMap;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.Filter.GenerateMajorContour;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.Filter.GenerateMetaInfo;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.Filter.GenerateMinorContour;

import io.github.jdiemke.triangulation.DelaunayTriangulator;

public class MapGenerationFilterList {
    /**
     * The order matters: GenerateMetaInfo sets the geometry, GenerateFullMap creates the image,
     * and both contour steps then draw onto it.
     */
    public static IMapGenerationFilter[] getFilterList() {
        return new IMapGenerationFilter[]
                {
                        new GenerateMetaInfo(),
                        new GenerateFullMap(),
                        new GenerateMajorContour(),
                        new GenerateMinorContour()
                };
    }

    /**
     * Builds a fresh filter array just to count it, so the count is 4.
     */
    public static int getFilterCount() {
        return getFilterList().length;
    }

    public static MapGenerationOptions ProcessMap(DelaunayTriangulator triangulator, final ProgressDialog progress, final Activity activity, int[] majorColorPalette, int[] minorColorPalette, boolean isBarycentric)
    {
        final MapGenerationOptions options = new MapGenerationOptions();
        options.minorColorPalette = minorColorPalette;
        options.majorColorPalette = majorColorPalette;
        options.triangulator = triangulator;
        options.isBarycentric = isBarycentric;
        IMapGenerationFilter[] filterList = getFilterList();
        boolean success = true;
        for (IMapGenerationFilter f : filterList) {
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    progress.setMessage("Generating Map, this can take a while..." + String.format(" - Step %d/%d", options.currentStep+1, getFilterCount()));
                    // With 4 filters the values are 21, 38, 56 and 73 for steps 0 to 3. For
                    // example, step 1 gives (int)(17.5 + 1) + 20 = 38.
                    progress.setProgress((int)(70.0f/getFilterCount()*options.currentStep+1)+20);
                }
                } );
            // The &= operator does not short-circuit, so every filter runs even after one returns
            // false, and success stays true only if all of them returned true.
            success &= f.process(options);
            options.currentStep++;
        }
        options.success = success;
        return options;
    }
}
