/*
 * An osmdroid polygon covering the triangulator's bounding rectangle that paints a depth-map
 * bitmap over that area. draw measures the rectangle in screen pixels and looks for a cached
 * bitmap of that size. On a miss it shows loading text and starts a single background
 * DepthMapBitmapTask, whose callback invalidates the map on the UI thread. The next draw finds the
 * task finished, caches its result and invalidates again, so the draw after that paints the
 * bitmap.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.DepthMapBitmapTask;

import io.github.jdiemke.triangulation.DelaunayTriangulator;

import java.util.Hashtable;

import org.osmdroid.bonuspack.overlays.Polygon;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

public class BitmapPolygon extends Polygon {
    /**
     * Finished bitmaps, keyed by the decimal width followed by the decimal height, e.g. 300 by 200
     * gives "300200". A zoom change alters the pixel size and so needs a new bitmap.
     */
    Hashtable< String, Bitmap > _createdBitmaps = new Hashtable<String, Bitmap>();
    /**
     * Null when no creation is pending; set when a task starts and cleared only after its result
     * is cached.
     */
    AsyncTask<DepthMapBitmapTask.ArgsContainer, Integer, DepthMapBitmapTask.DepthMapBitmapTaskResult> bitmapCreationTask = null;
    private Activity ctx;
    DelaunayTriangulator triangulator;
    public BitmapPolygon( Activity ctx, DelaunayTriangulator triangulator ) {
        super(ctx);
        this.ctx = ctx;
        this.triangulator = triangulator;
        // The outline is the triangulator's rectangle; draw reads points 0 and 2 of it as opposite
        // corners.
        this.setPoints(triangulator.getBoundarieRectangleGeoPoints());
    }
    public Paint getTextPaint(){
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // This later setColor replaces white, so the text is drawn black.
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        return paint;
    }
    public Paint getLoadingPaint(){
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(100, 0, 0, 0));
        paint.setTextSize(40);
        return paint;
    }
    public Bitmap getLoadingBitmap( int width, int height, Projection p, Point lowerLeft ){
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas( bm );
        String text = "Processing Map - please wait.,";
        int x = 40, y = 40;

        c.drawText(text, x, y, getTextPaint());

        return bm;
    }
    public Bitmap getCachedBitmap( int width, int height ){
        String dynHash = String.valueOf( width ) + String.valueOf( height );
        if( this._createdBitmaps.containsKey( dynHash ) ){
            return this._createdBitmaps.get( dynHash );
        }
        return null;
    }
    public void addCachedBitmap( int width, int height, Bitmap bm ){
        String dynHash = String.valueOf( width ) + String.valueOf( height );
        this._createdBitmaps.put( dynHash, bm );
    }

    @Override
    protected void draw(Canvas c, MapView mapView, boolean shadow) {
        super.draw(c, mapView, shadow);

        Projection pj = mapView.getProjection();
        GeoPoint xyGeo = this.getPoints().get(0);
        GeoPoint tLeft = this.getPoints().get(2);

        Point xyPos = pj.toPixels( tLeft, null );
        Point dynLocP = pj.toPixels( xyGeo, null );

        // The bitmap size is the pixel gap between point 0 and point 2, e.g. point 0 at (500, 400)
        // and point 2 at (100, 150) give 400 by 250, drawn at (100, 150).
        final double d1 = dynLocP.x - xyPos.x;
        final double d2 = dynLocP.y - xyPos.y;

        int nwidth = (int) (d1);
        int nheight = (int) (d2);

        Bitmap cached = this.getCachedBitmap(nwidth, nheight);
        if( cached == null ) {
            c.drawText("Processing Map - please wait", 10, 50, getLoadingPaint());

            if (this.bitmapCreationTask == null) {
                DepthMapBitmapTask.ArgsContainer paramObj = new DepthMapBitmapTask.ArgsContainer(
                        nwidth,
                        nheight,
                        pj,
                        xyPos,
                        this.triangulator,
                        new Runnable() {
                            @Override
                            public void run() {
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mapView.invalidate();
                                    }
                                });
                            }
                        }
                );

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    this.bitmapCreationTask = new DepthMapBitmapTask();
                    this.bitmapCreationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramObj);
                } else {
                    this.bitmapCreationTask = new DepthMapBitmapTask();
                    this.bitmapCreationTask.execute(paramObj);
                }
            } else if (this.bitmapCreationTask.getStatus() == AsyncTask.Status.FINISHED) {
                try {
                    DepthMapBitmapTask.DepthMapBitmapTaskResult res = this.bitmapCreationTask.get();
                    // The result is cached under the size the task was started with; if the view
                    // has changed since, the next draw misses again and starts a fresh task.
                    this.addCachedBitmap(res.width, res.height, res.bitmap);
                    this.bitmapCreationTask.cancel(true);
                    this.bitmapCreationTask = null;
                    // Causes the draw that finds the new cache entry and paints it.
                    mapView.invalidate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }else{
            c.drawBitmap( cached, xyPos.x, xyPos.y, null );
        }

        c.drawText( "Mapping Area", xyPos.x, xyPos.y, this.getTextPaint() );
    };
}
