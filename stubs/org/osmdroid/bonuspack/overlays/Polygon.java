// Stand-in for osmbonuspack (org.osmdroid.bonuspack.overlays.Polygon): an osmdroid overlay that
// fills its points as a closed path.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Overlay {
    private List<GeoPoint> points = new ArrayList<>();
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Polygon(Context context) {
        super(context);
        fill.setColor(0x400077CC);
        fill.setStyle(Paint.Style.FILL);
    }

    public void setPoints(List<GeoPoint> points) {
        this.points = new ArrayList<>(points);
    }

    public List<GeoPoint> getPoints() {
        return points;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || points.isEmpty()) return;
        Path path = new Path();
        Point p = new Point();
        for (int i = 0; i < points.size(); i++) {
            mapView.getProjection().toPixels(points.get(i), p);
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        path.close();
        // Only a fixed-colour fill is drawn here; osmbonuspack's Polygon also strokes an outline.
        canvas.drawPath(path, fill);
    }
}
