// Stand-in for GraphView 3.x (com.jjoe64.graphview.GraphView): a view that keeps series, an x
// viewport and y bounds, and has its subclass draw each series within them.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {
    public static class GraphViewData {
        public final double valueX, valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    protected final List<GraphViewSeries> series = new ArrayList<>();
    private final String title;
    private double viewportStart, viewportSize;
    private double maxY = 1, minY = -1;
    private boolean manualYBounds, showLegend;
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
        text.setColor(Color.DKGRAY);
        text.setTextSize(24);
    }

    public void addSeries(GraphViewSeries s) {
        s.graphView = this;
        series.add(s);
        invalidate();
    }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
    }

    /**
     * Ignored here; in the real GraphView this turns on pinch zoom and scrolling.
     */
    public void setScalable(boolean scalable) {
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setManualYAxisBounds(double max, double min) {
        maxY = max;
        minY = min;
        manualYBounds = true;
    }

    void scrollToEnd(double lastX) {
        if (viewportSize > 0)
            viewportStart = Math.max(viewportStart, lastX - viewportSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawText(title, 8, 28, text);
        double lo = minY, hi = maxY;
        if (!manualYBounds) {
            lo = Double.MAX_VALUE;
            hi = -Double.MAX_VALUE;
            for (GraphViewSeries s : series)
                for (GraphViewData d : s.values) {
                    lo = Math.min(lo, d.valueY);
                    hi = Math.max(hi, d.valueY);
                }
        }
        int legendY = 56;
        for (GraphViewSeries s : series) {
            drawSeries(canvas, s.values.toArray(new GraphViewData[0]), viewportStart, viewportSize, lo, hi, s.style.color);
            if (showLegend) {
                text.setColor(s.style.color);
                canvas.drawText(s.description, 8, legendY, text);
                legendY += 28;
            }
        }
        text.setColor(Color.DKGRAY);
    }

    /** Draws one series with x in [start, start + size] and y in [minY, maxY] onto the view. */
    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, double start, double size, double minY, double maxY, int color);
}
