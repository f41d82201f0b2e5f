/*
 * Rasterises one triangle of a depth mesh onto a canvas. Each integer pixel inside the triangle's
 * bounding box gets barycentric weights, which blend the three corner depths, and the blended
 * depth picks a colour that is stamped as a small filled circle. The colour comes from a gradient
 * between the first and last palette entries or from a fixed palette bucket. getRelCoordinates
 * shifts absolute pixel positions so that a chosen top-left point becomes the origin.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MapGenerationFilter.MapGenerationPointWithDepthInfo;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.ColorInterpolator;

public class BarycentricMapBitmapGenerator {
    public BarycentricMapBitmapGenerator() {
    }

    /**
     * Subtracts the origin per axis, so (530, 210) with top-left (500, 200) becomes (30, 10).
     */
    public static Point getRelCoordinates( final Point point, final Point topLeftCoordinate ) {
        return new Point( point.x - topLeftCoordinate.x, point.y - topLeftCoordinate.y );
    }



    public static Paint getTextPaint(){
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.BLACK);
        paint.setTextSize(20);

        return paint;
    }

    /**
     * Corners must already be in canvas pixels. maxDepth scales the depth-to-colour mapping, and
     * colors needs at least one entry. The caller owns the canvas.
     */
    public static void fillTriangle(final MapGenerationPointWithDepthInfo summitA, final MapGenerationPointWithDepthInfo summitB, final MapGenerationPointWithDepthInfo summitC, final Canvas canvas, double maxDepth, final int[] colors, final boolean interpolation ){

        int maxX = Math.max(summitA.x, Math.max( summitB.x, summitC.x ));
        int minX =  Math.min( summitA.x, Math.min( summitB.x, summitC.x ));
        int maxY = Math.max( summitA.y, Math.max( summitB.y, summitC.y ));
        int minY =  Math.min( summitA.y, Math.min( summitB.y, summitC.y ));

        // One Paint is reused for the whole triangle and only its colour changes per pixel.
        Paint p = getTextPaint();


        for (int x = minX; x <=  maxX; x+=1){
            for (int y = minY; y <=  maxY; y+=1){
                try {
                    // lambda1 and lambda2 share a denominator, which is twice the signed area of
                    // the triangle; lambda3 follows because the three weights sum to 1.
                    float L1up = (summitB.y - summitC.y)*(x-summitC.x) + (summitC.x - summitB.x)*(y-summitC.y);
                    float L1down = (summitB.y - summitC.y)*(summitA.x - summitC.x) + (summitC.x - summitB.x)*(summitA.y-summitC.y);
                    float lambda1 = L1up / L1down;

                    float L2up = (summitC.y - summitA.y)*(x-summitC.x) + (summitA.x - summitC.x)*(y-summitC.y);
                    float L2down = (summitB.y - summitC.y)*(summitA.x - summitC.x) + (summitC.x - summitB.x)*(summitA.y-summitC.y);
                    float lambda2 = L2up / L2down;

                    float lambda3 = 1 - lambda1 - lambda2;

                    // Strict comparisons keep only interior pixels, so pixels exactly on an edge
                    // or vertex are not painted by this triangle.
                    if(lambda1 > 0 && lambda2 > 0 && lambda3 > 0){
                        float pointDepth = lambda1 * summitA.getDepth() + lambda2 * summitB.getDepth() + lambda3 * summitC.getDepth();

                        // Gradient mode uses only the first and last palette colours as the ends
                        // of the ramp.
                        if(interpolation){
                            p.setColor(ColorInterpolator.getInterpolatedColorForDepth(pointDepth, (float)maxDepth , colors[0], colors[colors.length - 1]));
                            canvas.drawCircle(x,y,2,p);
                        }
                        else{
                            // Splits 0..maxDepth into colors.length equal buckets and clamps the
                            // index. With maxDepth 10 and 5 colours, each bucket is 2 deep: depth
                            // 7 gives 3.5, so index 3, and depth 12 gives 6, clamped to 4.
                            int color_index = Math.max(0, Math.min(colors.length - 1, (int)(pointDepth / (maxDepth / colors.length))));

                            p.setColor(colors[color_index]);
                            canvas.drawCircle(x,y,2,p);
                        }
                    }

                }
                catch(Exception Ex){
                }
            }
        }
    }


}
