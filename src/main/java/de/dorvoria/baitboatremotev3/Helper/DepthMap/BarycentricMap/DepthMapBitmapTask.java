/*
 * Builds a depth-map bitmap on a background thread from a Delaunay triangulation of depth samples.
 * doInBackground unpacks an ArgsContainer and calls createBitmap. createBitmap triangulates if
 * needed, projects each triangle's corners to pixels relative to a top-left offset, outlines each
 * triangle in grey, and shades its interior by barycentric depth interpolation through
 * fillTriangle. A ConrecPointsList is then built from the finished bitmap and draws onto it. An
 * optional callback runs after drawing, still on the background thread.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.AsyncTask;

import de.dorvoria.baitboatremotev3.Helper.DepthMap.ColorInterpolator;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.Conrec.ConrecPointsList;

import io.github.jdiemke.triangulation.DelaunayTriangulator;
import io.github.jdiemke.triangulation.Triangle2D;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class DepthMapBitmapTask extends AsyncTask<DepthMapBitmapTask.ArgsContainer, Integer, DepthMapBitmapTask.DepthMapBitmapTaskResult> {

    /**
     * Set when doInBackground starts, so other code can read which arguments the running or last
     * run used.
     */
    public DepthMapBitmapTask.ArgsContainer currentArgsContainer = null;

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Inner (non-static) class, so each result needs an enclosing task instance.
     */
    public class DepthMapBitmapTaskResult{
        public Bitmap bitmap;
        public int width;
        public int height;
    }

    /**
     * Bundles the inputs because AsyncTask passes a single varargs type. Only the first container
     * passed to execute is used.
     */
    public static class ArgsContainer {
        public Point topLeftCoordinate;
        public int width;
        public int height;
        public Projection proj;
        public DelaunayTriangulator triangulator;
        public Runnable onFinish = null;

        public ArgsContainer(
            int _width,
            int _height,
            Projection _proj,
            Point _topLeftCoordinate,
            DelaunayTriangulator _triangulator,
            Runnable _onFinish
        ){
            width = _width;
            height = _height;
            proj = _proj;
            topLeftCoordinate = _topLeftCoordinate;
            triangulator = _triangulator;
            onFinish = _onFinish;
        }
    }

    public DepthMapBitmapTask(){
    }

    public Paint getTextPaint(){
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.BLACK);
        paint.setTextSize(20);

        return paint;
    }

    /**
     * Similar to BarycentricMapBitmapGenerator.fillTriangle, but it steps 2 pixels on each axis
     * and takes its colour from the single-argument ColorInterpolator overload. Each circle of
     * radius 2 covers the gap left by the step.
     */
    public void fillTriangle(final DepthMapBitmapTask.PointWithDepthInfo summitA, final DepthMapBitmapTask.PointWithDepthInfo summitB, final DepthMapBitmapTask.PointWithDepthInfo summitC, final Canvas canvas, double maxDepth){

        int maxX = Math.max(summitA.x, Math.max( summitB.x, summitC.x ));
        int minX =  Math.min( summitA.x, Math.min( summitB.x, summitC.x ));
        int maxY = Math.max( summitA.y, Math.max( summitB.y, summitC.y ));
        int minY =  Math.min( summitA.y, Math.min( summitB.y, summitC.y ));

        Paint p = getTextPaint();


        // Starting at minX/minY and stepping by 2 samples even offsets from the bounding-box
        // corner. This quarters the number of evaluated points compared with a 1-pixel step.
        for (int x = minX; x <=  maxX; x+=2){
            for (int y = minY; y <=  maxY; y+=2){
                try {
                    float L1up = (summitB.y - summitC.y)*(x-summitC.x) + (summitC.x - summitB.x)*(y-summitC.y);
                    float L1down = (summitB.y - summitC.y)*(summitA.x - summitC.x) + (summitC.x - summitB.x)*(summitA.y-summitC.y);
                    float lambda1 = L1up / L1down;

                    float L2up = (summitC.y - summitA.y)*(x-summitC.x) + (summitA.x - summitC.x)*(y-summitC.y);
                    float L2down = (summitB.y - summitC.y)*(summitA.x - summitC.x) + (summitC.x - summitB.x)*(summitA.y-summitC.y);
                    float lambda2 = L2up / L2down;

                    float lambda3 = 1 - lambda1 - lambda2;

                    if(lambda1 > 0 && lambda2 > 0 && lambda3 > 0){
                        float pointDepth = lambda1 * summitA.getDepth() + lambda2 * summitB.getDepth() + lambda3 * summitC.getDepth();

                        p.setColor(ColorInterpolator.getInterpolatedColorForDepth(pointDepth, (float)maxDepth ));

                        canvas.drawCircle(x,y,2,p);
                    }

                }
                catch(Exception Ex){
                }
            }
        }
    }

    public Point getRelCoordinates( final Point point, final Point topLeftCoordinate ){

        return new Point( point.x - topLeftCoordinate.x, point.y - topLeftCoordinate.y );
    }

    /**
     * The triangulator's vertices hold depth, with x passed as latitude and y as longitude. The
     * outline is drawn before the fill, so the interior fill does not cover it. Edge pixels are
     * not filled, so the grey outline stays visible.
     */
    public Bitmap createBitmap(int width, int height, org.osmdroid.views.Projection proj, Point topLeftCoordinate, DelaunayTriangulator triangulator){
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);

        try{
            // Triangulates only when no triangles exist yet, so a reused triangulator is not
            // recomputed. A failing triangulation is swallowed, and the loop then draws whatever
            // triangles remain.
            if(triangulator.getTriangles().size() == 0){
                triangulator.triangulate();
            }
        }
        catch(Exception ex){

        }

        for(Triangle2D t2d : triangulator.getTriangles() ){

            // The projection gives absolute map pixels; these are shifted so topLeftCoordinate
            // maps to bitmap pixel (0, 0).
            Point gp1 = proj.toPixels(new GeoPoint(t2d.a.x, t2d.a.y), null);
            Point gp2 = proj.toPixels(new GeoPoint(t2d.b.x, t2d.b.y), null);
            Point gp3 = proj.toPixels(new GeoPoint(t2d.c.x, t2d.c.y), null);

            Point p1 = getRelCoordinates( gp1, topLeftCoordinate );
            Point p2 = getRelCoordinates( gp2, topLeftCoordinate );
            Point p3 = getRelCoordinates( gp3, topLeftCoordinate );

            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);

            Path path = new Path();
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p1.x, p1.y);
            canvas.drawPath(path, paint);

            // The triangulator's overall maximum depth is passed for every triangle, so colours
            // are comparable across triangles.
            fillTriangle( new PointWithDepthInfo(p1,t2d.a.depth), new PointWithDepthInfo(p2,t2d.b.depth), new PointWithDepthInfo(p3,t2d.c.depth), canvas, triangulator.getMaxDepth() );

        }


        // Runs after the fill, using the shaded bitmap, and draws on the same canvas, so its
        // output lies on top of the triangles.
        ConrecPointsList conrec = new ConrecPointsList(mBitmap, width, height);
        conrec.drawPathToCanvas( canvas );

        return mBitmap;
    }



    /**
     * Convenience factory with the same parameter order as the ArgsContainer constructor.
     */
    public static ArgsContainer getArgsContainer(
            int width,
            int height,
            Projection proj,
            Point topLeftCoordinate,
            DelaunayTriangulator triangulator,
            Runnable onFinish){

        return new ArgsContainer(width, height, proj, topLeftCoordinate, triangulator, onFinish);
    }

    @Override
    protected DepthMapBitmapTaskResult doInBackground(ArgsContainer... args) {
        ArgsContainer argsContainer = args[0];
        currentArgsContainer = argsContainer;

        DepthMapBitmapTaskResult result = new DepthMapBitmapTaskResult();
        result.bitmap = createBitmap(argsContainer.width, argsContainer.height, argsContainer.proj, argsContainer.topLeftCoordinate, argsContainer.triangulator);
        result.width = argsContainer.width;
        result.height = argsContainer.height;

        // The callback runs before the result is returned and on the worker thread. An exception
        // it throws is ignored and does not affect the result.
        if(argsContainer.onFinish != null){
            try{
                argsContainer.onFinish.run();
            }
            catch(Exception ex){

            }
        }

        return result;
    }

    /**
     * Inner class, so instances can only be created from within a task instance, as createBitmap
     * does.
     */
    class PointWithDepthInfo extends Point{
        float depth;

        public PointWithDepthInfo(Point p, double _depth){
            super(p.x, p.y);

            depth = (float)_depth;
        }

        public float getDepth(){
            return depth;
        }
    }
}
