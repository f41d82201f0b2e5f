// Stand-in for GraphView 3.x (com.jjoe64.graphview.GraphViewSeries): the data of one line.
package com.jjoe64.graphview;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphViewSeries {
    public static class GraphViewSeriesStyle {
        public int color = 0xFF0077CC;
    }

    final String description;
    final GraphViewSeriesStyle style;
    final List<GraphView.GraphViewData> values = new CopyOnWriteArrayList<>();
    GraphView graphView;

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.description = description;
        this.style = style == null ? new GraphViewSeriesStyle() : style;
        this.values.addAll(Arrays.asList(values));
    }

    public void appendData(GraphView.GraphViewData value, boolean scrollToEnd) {
        values.add(value);
        if (graphView != null) {
            if (scrollToEnd) graphView.scrollToEnd(value.valueX);
            graphView.postInvalidate();
        }
    }

    public void resetData(GraphView.GraphViewData[] newValues) {
        values.clear();
        values.addAll(Arrays.asList(newValues));
        if (graphView != null) graphView.postInvalidate();
    }
}
