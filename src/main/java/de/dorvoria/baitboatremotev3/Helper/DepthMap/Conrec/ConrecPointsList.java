/*
 * Samples a bitmap on a regular pixel grid, turns each sampled colour into a proportion with
 * ColorInterpolator, and contours that grid with Conrec at 15 evenly spaced levels. The resulting
 * path is stroked in black onto the canvas. drawPathToCanvas rebuilds the grid from the bitmap and
 * the raster size setting on every call.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.Conrec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.ColorInterpolator;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;

public class ConrecPointsList {

    double[][] gridData;
    double[] xVals;
    double[] yVals;
    int width = 0, height = 0;
    int xCount = 0, yCount = 0;
    Bitmap bmp;

    public ConrecPointsList(Bitmap bmp, int width, int height) {
        this.bmp = bmp;
        this.width = width;
        this.height = height;
    }

    /**
     * Level i is i/15, so the levels run from 0 to about 0.933 in ascending order, as Conrec
     * requires.
     */
    public double[] getContouringLevels() {
        double[] levelsArray = new double[15];
        for (int i = 0; i < levelsArray.length; i++) {
            levelsArray[i] = 1f / levelsArray.length * (float) i;
        }
        return levelsArray;
    }

    private void prepareData() {

        int precision = PreferencesHelper.EngineSettings.getMappingRasterSize();

        // The arrays are sized in pixels, but only the first xCount by yCount entries are filled;
        // for example, width 100 with precision 10 samples x = 0, 10, …, 90, giving xCount 10.
        gridData = new double[width][height];
        xVals = new double[width];
        yVals = new double[height];
        xCount = 0;
        yCount = 0;
        for (int x = 0; x <= width - precision; x += precision) {
            yCount = 0;
            for (int y = 0; y <= height - precision; y += precision) {
                float proportion = ColorInterpolator.getProportionFromColor(bmp.getPixel(x, y));
                gridData[xCount][yCount] = proportion;
                xVals[xCount] = x;
                yVals[yCount] = y;
                yCount++;
            }
            xCount++;
        }
    }

    public void drawPathToCanvas(Canvas c) {
        prepareData();
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3);
        Path path = new Path();
        // Last indices are count minus 1 because Conrec reads one past each cell index; with fewer
        // than two samples along an axis, no cells are drawn.
        new Conrec(path).contour(gridData, 0, xCount - 1, 0, yCount - 1, xVals, yVals, getContouringLevels().length, getContouringLevels());
        c.drawPath(path, p);
    }
}
