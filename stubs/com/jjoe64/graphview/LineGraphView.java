// Stand-in for GraphView 3.x (com.jjoe64.graphview.LineGraphView): each series as a line.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context, String title) {
        super(context, title);
        paint.setStrokeWidth(3);
    }

    /**
     * Unlike GraphView, this stub leaves no room for labels: x from start to start+size fills the
     * whole width and y runs from maxY at the top to minY at the bottom.
     */
    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, double start, double size, double minY, double maxY, int color) {
        if (values.length == 0) return;
        double w = getWidth(), h = getHeight();
        if (size <= 0) {
            start = values[0].valueX;
            size = Math.max(1, values[values.length - 1].valueX - start);
        }
        double dy = maxY - minY == 0 ? 1 : maxY - minY;
        paint.setColor(color);
        for (int i = 1; i < values.length; i++) {
            GraphViewData a = values[i - 1], b = values[i];
            if (b.valueX < start || a.valueX > start + size) continue;
            canvas.drawLine((float) ((a.valueX - start) / size * w), (float) ((maxY - a.valueY) / dy * h),
                    (float) ((b.valueX - start) / size * w), (float) ((maxY - b.valueY) / dy * h), paint);
        }
    }
}
