/*
 * Marks edges of one bitmap onto another. Each interior source pixel is convolved, per color
 * channel, with a 3×3 Laplacian kernel. Wherever any clamped channel stays above zero, a black dot
 * of radius pointSize goes to the same spot in the destination.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class EdgeDetectEngine {
    static final int[][] kernel = new int[][]{
            {0, -1, 0},
            {-1, 4, -1},
            {0, -1, 0}
    };
    static final int KERNEL_WIDTH = 3;
    static final int KERNEL_HEIGHT = 3;

    public static void Process( Bitmap bitmap, Bitmap into, float pointSize ) {
        processingBitmap( bitmap, into, pointSize, kernel );
    }

    private static void processingBitmap( Bitmap srcBmp, Bitmap dstBmp, float pointSize, int[][] kernel){

        Canvas c = new Canvas(dstBmp);
        Paint  p = new Paint();
        p.setColor( Color.BLACK );

        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        int bmpWidth = width-(KERNEL_WIDTH-1);
        int bmpHeight = height-(KERNEL_HEIGHT-1);

        // x and y run from 1 to size minus 2, so the 3×3 window stays inside the source and border
        // pixels are never marked. The destination must be mutable and at least as large as the
        // source.
        for(int x = 1; x <= bmpWidth; ++x){
            for(int y = 1; y <= bmpHeight; ++y){

                int [][]argb = new int[KERNEL_WIDTH][KERNEL_HEIGHT];

                for (int i = 0; i < KERNEL_WIDTH; ++i) {
                    for (int j = 0; j < KERNEL_HEIGHT; ++j) {
                        argb[i][j] = srcBmp.getPixel(x - 1 + i, y - 1 + j);
                    }
                }

                int red = 0 ;
                int blue = 0;
                int green = 0;
                int alpha = 0;
                for ( int i = 0; i < KERNEL_WIDTH; ++i) {
                    for ( int j = 0; j < KERNEL_HEIGHT; ++j) {
                        red += Color.red(argb[i][j]) * kernel[i][j];
                        green += Color.green(argb[i][j]) * kernel[i][j];
                        blue += Color.blue(argb[i][j]) * kernel[i][j];
                    }
                }
                alpha = Color.alpha( srcBmp.getPixel( x, y ) );

                // Negative sums clamp to 0, so a channel darker than its neighbors leaves no mark.
                // Example: 100 among four neighbors of 100 gives 400 - 400 = 0; 200 among 100s
                // gives 800 - 400 = 400, which clamps to 255 and is marked.
                if(red<0)red=0;
                else if(red>255)red=255;
                if(green<0)green=0;
                else if(green>255)green=255;
                if(blue<0)blue=0;
                else if(blue>255)blue=255;

                if( red != 0 || green != 0 || blue != 0 ){
                    c.drawCircle( x, y, pointSize, p  );
                    dstBmp.setPixel( x, y, Color.argb( 255, 0, 0, 0 ) );
                }
            }
        }
    }
}
