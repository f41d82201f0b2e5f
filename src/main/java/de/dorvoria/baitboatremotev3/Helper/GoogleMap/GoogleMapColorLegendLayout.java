/*
 * Draws a depth-map legend as a horizontal color bar, with the palette split into equal-width
 * vertical stripes across the view. When a maximum depth is set, the top 30% of the height is kept
 * clear for three labels at zero, half and full depth, shown in the user's units.
 */
package de.dorvoria.baitboatremotev3.Helper.GoogleMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.ColorInterpolator;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;

public class GoogleMapColorLegendLayout extends LinearLayout {

    public GoogleMapColorLegendLayout(Context context) {
        super(context);
    }

    /**
     * This default palette is used until setColorPalette replaces it.
     */
    int[] mapColors = ColorInterpolator.buildFromColorList(new int[]{Color.RED, Color.YELLOW, Color.CYAN, Color.BLUE, Color.BLUE, Color.rgb(255, 0, 255)}, 36);
    Double maxDepth = null;

    public void setMaxDepth(double maxDepth) {
        this.maxDepth = maxDepth;
    }

    public void setColorPalette(int[] mapColors) {
        this.mapColors = mapColors;
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int[] c = mapColors;

        Paint paint = new Paint();
        paint.setColor(Color.RED);

        // With a 400 by 100 px view and 36 colors, the text is 30 px and each stripe is about 11.1
        // px wide, running from y=30 to the bottom when labels are shown.
        int textsize = (int) (getHeight() * 0.30f);
        double colorLineWidth = ((double) getWidth() / (double) c.length);

        for (int i = 0; i < c.length; i++) {
            double x = i * colorLineWidth;

            // leave room for the depth labels at the top
            int top = 0;

            if (maxDepth != null) {
                top = textsize;
            }

            Rect border = new Rect((int) x, top,  (int) (x + colorLineWidth), getHeight());
            paint.setColor(c[i]);
            canvas.drawRect(border, paint);

            paint.setColor(Color.BLACK);
        }

        if (maxDepth != null) {
            Paint tPaint = new Paint();

            tPaint.setColor(Color.WHITE);
            tPaint.setStyle(Paint.Style.FILL);
            tPaint.setAntiAlias(true);
            tPaint.setTextSize(textsize);

            double fValue = maxDepth / 2;
            double xVal = getWidth() / 2;

            // For maxDepth 10 and width 400, the labels 0, 5 and 10 sit near x 0, 200 and 400.
            // Each is shifted left by 1.2 times its text width and clamped at 0, with the baseline
            // at 80% of the text size.
            for (int i = 0; i < 3; i++) {
                String text = String.format("%d%s", (int)AutoPilotHelper.convertToLocalUnits(fValue*i), PreferencesHelper.EngineSettings.getIsMetricUnits()?"m":"ft");

                Rect bounds = new Rect();
                tPaint.getTextBounds(text, 0, text.length(), bounds);
                int x = (int)(xVal * i) - (int) (bounds.width() * 1.2f);

                if (x < 0) {
                    x = 0;
                }
                canvas.drawText(text, x , textsize * 0.8f, tPaint);
            }
        }
    }
}
