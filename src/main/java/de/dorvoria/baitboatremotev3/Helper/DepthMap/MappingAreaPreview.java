/*
 * Draws recorded boat tracks near the current position into a bitmap shown as a Google Maps ground
 * overlay. addMappingAreaPreview gets from getNearestAvailableTracks the tracks in internal .log
 * files that stay within 1000 m of the boat. It projects their bounds to pixels to size the
 * bitmap, strokes each track through getPathFromRoutePoints, and stretches the bitmap over those
 * bounds. No activity, no file listing, no points or an unusable size yields null.
 */
package de.dorvoria.baitboatremotev3.Helper.DepthMap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.MercatorProjection;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.KMLStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.TrackRecorder;

import io.github.jdiemke.triangulation.Vector2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.osmdroid.util.GeoPoint;

public class MappingAreaPreview {
    private static class NearestTracksPreviewResult{
        ArrayList< ArrayList< LatLng > > trackList;
        LatLngBounds bounds;
    }
    private static NearestTracksPreviewResult getNearestAvailableTracks(Activity activity, double maxDistance) {
        NearestTracksPreviewResult rs = new NearestTracksPreviewResult();
        rs.trackList = new ArrayList<ArrayList<LatLng>>();
        rs.bounds = null;


        // Returns null rather than an empty result when there is no activity or the file listing
        // fails.
        if( activity == null )
            return null;
        String[] availableFiles = KMLStorage.GetInternalKMLFiles(activity);
        if (availableFiles == null)
            return null;
        String internalLogPath = KMLStorage.getKMLStorageDir(activity).getAbsolutePath() + "/";

        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (String fileName : availableFiles) {
            if (!fileName.endsWith(".log"))
                continue;
            Vector<Vector2D> nmeaKML = TrackRecorder.loadFromNMEALog(activity, internalLogPath + fileName);
            if (nmeaKML == null)
                continue;
            ArrayList< LatLng > latLngTrack = new ArrayList< LatLng >();
            GeoPoint lastGPT = null;
            boolean isValid = true;
            for (Vector2D p : nmeaKML) {
                GeoPoint gp = new GeoPoint(p.x, p.y);
                // One point more than maxDistance meters from the boat rejects the whole track,
                // not just that point.
                if (gp.distanceTo(BaitBoatComHelper.getCurrentPosition()) > maxDistance) {
                    isValid = false;
                    break;
                }
                // Thins the track by skipping points under 20 m from the last kept point, e.g.
                // fixes every 5 m keep one in four.
                if( lastGPT != null && gp.distanceTo( lastGPT ) < 20f ){
                    continue;
                }
                LatLng latLng = new LatLng(p.x, p.y);
                latLngTrack.add( latLng );
                builder.include( latLng ); // Add a point to the bounds.
                lastGPT = gp;
            }
            if( isValid) {
                Log.d("MAPAP", String.format("Track consists of %d points.", latLngTrack.size()));
                rs.trackList.add( latLngTrack );
            }
        }
        // build throws when no point was included; bounds then stays null, which the caller treats
        // as nothing to show.
        try {
            rs.bounds = builder.build(); // Return the final bounds.
        }catch(Exception ex){

        }
        return rs;
    }

    public static Path getPathFromRoutePoints(List<LatLng> listRoute, MercatorProjection projection, Point mostLeft, Point mostTop ) {
        Path path = new Path();
        boolean first = true;

        for (LatLng latLng : listRoute) {
            Point pix = projection.geoPointToPixel(latLng);
            // Subtracts the bitmap's origin so that coordinates start at the overlay's corner.
            pix.x -= mostLeft.x;
            pix.y -= mostTop.y;
            if (first) {
                path.moveTo(pix.x, pix.y);
                first = false;
            } else {
                path.lineTo(pix.x, pix.y);
                // Moving to the point just reached makes the path a chain of separate segments,
                // not one contour.
                path.moveTo(pix.x, pix.y);
            }
        }

        return path;
    }

    public static GroundOverlay addMappingAreaPreview(Activity activity, GoogleMap pGoogleMap) {

        NearestTracksPreviewResult rs = getNearestAvailableTracks(activity, 1000 );
        if (rs == null) {
            return null;
        }
        ArrayList< ArrayList< LatLng > > tracks = rs.trackList;
        LatLngBounds bounds = rs.bounds;
        if (tracks == null || bounds == null) {
            return null;
        }

        MercatorProjection mp = new MercatorProjection(bounds.northeast, bounds.southwest);
        // The size is positive only if the projection puts northeast right of and above southwest,
        // e.g. northeast (800, 100) and southwest (200, 500) give 600 by 400.
        Point mostLeftDown = mp.geoPointToPixel(bounds.northeast);
        Point mostTopRight = mp.geoPointToPixel(bounds.southwest);
        int bm_width = mostLeftDown.x - mostTopRight.x;
        int bm_height = mostTopRight.y - mostLeftDown.y;

        Bitmap bm;
        try {
            // A zero or negative size makes createBitmap throw, and the method then returns null.
            bm = Bitmap.createBitmap(bm_width, bm_height, Bitmap.Config.ARGB_8888);
        }catch (Exception ex){
            return null;
        }
        Canvas c = new Canvas(bm);
        Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setColor( Color.GRAY );
        paint.setStyle(Paint.Style.STROKE);


        for( ArrayList< LatLng > track : tracks ){
            Log.d("MAPAREA", "Adding track");
            // The southwest point gives the x offset and the northeast point the y offset, which
            // together make the bitmap's top-left corner.
            Path p = getPathFromRoutePoints(track, mp, mostTopRight, mostLeftDown);
            c.drawPath(p, paint );
        }

       // The bitmap is stretched over the same bounds it was measured from, so each pixel lands on
       // its coordinate.
       GroundOverlayOptions groundOverlay= new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bm))
                .positionFromBounds(bounds);

        return pGoogleMap.addGroundOverlay(groundOverlay);

    }
}
