/*
 * Builds osmdroid overlays that turn map gestures into calls on a caller-supplied
 * IMapGeoPointHandler. createGeoPointMarker wraps one marker, drawn with the default marker or the
 * home icon, and reports a tap with the marker's point and tag. CreateGetGeoPointOverlay returns
 * an overlay that draws nothing and only listens for gestures. A long press there converts the
 * touch position to a geographic point and passes it on, and a confirmed single tap calls
 * clickConfirmed.
 */
package de.dorvoria.baitboatremotev3.Helper.Map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import de.dorvoria.baitboatremotev3.R;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

public class GetGeoPointOverlay {

     /**
      * Callbacks a map screen implements to learn which point was picked by long press, which
      * marker was tapped (with the tag given at creation), and when a single tap was confirmed.
      */
     public interface IMapGeoPointHandler
     {
         void chosenGeoPoint(GeoPoint geoPoint);
         void markerClicked(GeoPoint geoPoint, String tag);
         void clickConfirmed();
     }

    public static ItemizedOverlayWithFocus<OverlayItem> createGeoPointMarker(Context ctx, final IMapGeoPointHandler geoPointHandler, GeoPoint geoPoint, String tag, boolean homeIcon)
    {
        List<OverlayItem> overlayItemArray = new ArrayList<OverlayItem>();
        // The tag is used as both uid and title; the title is what markerClicked later receives as
        // its tag argument.
        OverlayItem marker = new OverlayItem(String.valueOf(tag), tag,"description", geoPoint);
        DefaultResourceProxyImpl defaultResourceProxyImpl = new DefaultResourceProxyImpl(ctx);
        Drawable m = defaultResourceProxyImpl.getDrawable(ResourceProxy.bitmap.marker_default);
        if(homeIcon) {
            // The home icon replaces the default marker drawable when homeIcon is set.
            m = ctx.getResources().getDrawable(R.drawable.home_icon_64_64);
        }
        overlayItemArray.add(marker);
        ItemizedOverlayWithFocus<OverlayItem> itemizedIconOverlay = new ItemizedOverlayWithFocus<OverlayItem>(
                overlayItemArray,m,
                null,Integer.MIN_VALUE,new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem item) {
              geoPointHandler.markerClicked(item.getPoint(), item.getTitle());
                // Returning true marks the tap as handled.
                return true;
            }
            @Override
            public boolean onItemLongPress(int index, OverlayItem item) {
                // Long presses on the marker are not handled here, so they stay available to other
                // listeners.
                return false;
            }
        }, defaultResourceProxyImpl);

        return itemizedIconOverlay;
    }

    public static Overlay CreateGetGeoPointOverlay(final Activity ctx, final IMapGeoPointHandler geoPointHandler)
    {
        Overlay geoPointOverlay = new Overlay(ctx) {
            GeoPoint loc;

            @Override
            protected void draw(Canvas canvas, MapView osmv, boolean shadow) {

            }
            @Override
            public boolean onLongPress(MotionEvent event, MapView mapView)
            {
                // Screen pixels from the event are mapped through the map's current projection
                // into latitude and longitude.
                loc = (GeoPoint) mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
                geoPointHandler.chosenGeoPoint(loc);
                // Returns true so the long press counts as consumed by this overlay.
                return true;
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView)
            {
                geoPointHandler.clickConfirmed();
                return true;
            }
        };
        return geoPointOverlay;
    }

}
