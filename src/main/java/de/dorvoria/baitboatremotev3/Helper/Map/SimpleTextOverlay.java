/*
 * Draws a fixed text label beside one geographic point on an osmdroid map. On each non-shadow draw
 * pass the point is converted to view pixels, and the label is drawn only when that position lies
 * inside the view. Text, point and paint are set once in the constructor.
 */
package de.dorvoria.baitboatremotev3.Helper.Map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class SimpleTextOverlay extends Overlay {

    private GeoPoint _point = null;
    private String mText = "";
    protected final Paint mPaint = new Paint();

    public SimpleTextOverlay(Context ctx, final GeoPoint point, final String text) {
        super(ctx);
        _point = point;
        mText = text;
        // Opaque black, anti-aliased text at size 15.
        mPaint.setARGB(255, 0, 0, 0);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(15);

    }


    /**
     * Projection.toPixels yields coordinates in the map's projected pixel space, so they are
     * shifted below before use. Returns null when the position falls outside 0..width by 0..height
     * (edges count as inside), so off-screen labels are skipped.
     */
    private Point pointFromGeoPoint(GeoPoint point, MapView mapView) {
        Point screenPoint = new Point();
        Projection projection = mapView.getProjection();
        projection.toPixels(point, screenPoint);

        // make the position relative to the upper-left corner of the view
        GeoPoint upperleft =(GeoPoint) projection.fromPixels(0, 0);
        Point upperLeftPoint = new Point();
        projection.toPixels(upperleft, upperLeftPoint);
        screenPoint.x -= upperLeftPoint.x;
        screenPoint.y -= upperLeftPoint.y;

        if( screenPoint.x<=mapView.getWidth() && screenPoint.y<=mapView.getHeight() &&
                screenPoint.x>=0                && screenPoint.y>=0 ){
            return screenPoint;
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas, MapView view, boolean shadow) {
        if (shadow) {
            return;
        }

        Point point = pointFromGeoPoint(_point, view);
        if (canvas != null && point != null) {
            // The label starts 10 pixels right of the point, with the point on its text baseline.
            canvas.drawText(mText, point.x + 10, point.y, mPaint);
        }
    }
}
