/*
 * Static map utilities around an osmdroid MapView: tile source factories, a shared boat-position
 * arrow, parsing of typed coordinates, marker and route overlays, and zooming to fit a bounding
 * box. The boat arrow is one DirectedLocationOverlay kept in a static field and created lazily, so
 * every position update moves that same object and re-adds it to the view. Route drawing takes
 * saved route points and draws a red line through those whose action is "drive". It also adds a
 * marker for every point, plus the home position from AutoPilotHelper.
 */
package de.dorvoria.baitboatremotev3.Helper.Map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DirectedLocationOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class MapHelper {

    public static XYTileSource getOnlineTileSource() {
        // Zoom levels 0 to 11, 256-pixel tiles, .jpg suffix; the four base URLs are alternative
        // hosts for the same tile set.
        XYTileSource MapQuestOpenAerial = new XYTileSource("MapquestAerial", null, 0, 11, 256, ".jpg", new String[] {//
                "http://otile1.mqcdn.com/tiles/1.0.0/sat/",//
                        "http://otile2.mqcdn.com/tiles/1.0.0/sat/",//
                        "http://otile3.mqcdn.com/tiles/1.0.0/sat/",//
                        "http://otile4.mqcdn.com/tiles/1.0.0/sat/" });
        return MapQuestOpenAerial;
    }

    public static XYTileSource getOnlineSatTileSource() {
        // Being a MyXYTileSource, it builds tile URLs with its own getTileURLString, so the base
        // URL given here does not decide where tiles are fetched.
        XYTileSource tileSourceSatellite = new MyXYTileSource("Maps", null, 0, 11, 256, ".jpg", new String[] { "http://otile1.mqcdn.com/tiles/1.0.0/sat/" });
        return tileSourceSatellite;
    }

    /**
     * Shared boat arrow; null until GetDirectedLocationOverlay is first called, then reused by
     * every update.
     */
    static DirectedLocationOverlay _dlo;

    public static DirectedLocationOverlay GetDirectedLocationOverlay(Context ctx)
    {
        if(_dlo == null) //Create DirectedLocationOverlay
        {
            _dlo = new DirectedLocationOverlay(ctx);
        }
        return _dlo;
    }

    public static void UpdateBoatPositionUseDebugHeading(GeoPoint geoPoint, Context ctx, MapView myOpenMapView)
    {
        // This call also creates _dlo if needed, so the next lines can use the field directly;
        // removing before adding keeps one copy of the arrow in the overlay list.
        myOpenMapView.getOverlays().remove(MapHelper.GetDirectedLocationOverlay(ctx));
        _dlo.setLocation(geoPoint);
        // The bearing comes from BaitBoatComHelper's autocorrected heading, not from the position
        // passed in.
        _dlo.setBearing(BaitBoatComHelper.getAutocorrectHeading());
        myOpenMapView.getOverlays().add(MapHelper.GetDirectedLocationOverlay(ctx));
        myOpenMapView.invalidate();
    }

    public static void UpdateBoatPosition(GeoPoint geoPoint, Context ctx, MapView myOpenMapView)
    {
        // Same remove, update, add and redraw sequence, and the same heading source, as the debug
        // variant above.
        myOpenMapView.getOverlays().remove(MapHelper.GetDirectedLocationOverlay(ctx));
        _dlo.setLocation(geoPoint);
        _dlo.setBearing(BaitBoatComHelper.getAutocorrectHeading());
        myOpenMapView.getOverlays().add(MapHelper.GetDirectedLocationOverlay(ctx));
        myOpenMapView.invalidate();
    }


    //Try to get a GEOPoint out of a string
    public static GeoPoint GeoPointFromString(String latString, String lonString)
    {
        // Two formats are accepted. Plain decimal degrees need an optional minus, digits, one dot
        // and more digits, e.g. "52.5200" and "13.4050", and are parsed directly. Anything else is
        // split on dots and read as degrees.minutes.fraction. Any other piece count returns null,
        // as does a decimal latitude paired with a whole-number longitude.
        Pattern doublePattern = Pattern.compile("^(\\-)?[0-9]+\\.[0-9]+$");
        boolean latIsDouble = doublePattern.matcher(latString).matches();
        boolean lonIsDouble = doublePattern.matcher(lonString).matches();
        //Double Coordinates ?
        if(latIsDouble && lonIsDouble) {

            return new GeoPoint(Double.parseDouble(latString), Double.parseDouble(lonString));
        }else {
            String[] latStringSpl = latString.split("\\.");
            String[] lonStringSpl = lonString.split("\\.");
            //Degrees and decimal minutes format (deg.min.fraction)?
            if(latStringSpl.length == 3 && lonStringSpl.length ==3)
            {
                // Example: "52.31.500" splits into 52, 31 and 500; the minutes 31.500 divided by
                // 60 give 0.525 degrees.
                double minSecLatLine = Double.parseDouble(latStringSpl[1] + "." + latStringSpl[2]) / 60;

                double minSecLonLine= Double.parseDouble(lonStringSpl[1] + "."+lonStringSpl[2])/ 60;

                // A minus on the degrees part applies to the minutes too. A part that is not a
                // number throws NumberFormatException; only a wrong number of parts returns null.
                double lat = Math.abs(Integer.valueOf(latStringSpl[0]))+minSecLatLine;
                double lon = Math.abs(Integer.valueOf(lonStringSpl[0]))+minSecLonLine;
                // The sign is read from the text rather than the integer, so "-0.30.0" still
                // yields -0.5 even though Integer.valueOf("-0") is 0; "52.31.500" yields 52.525.
                return new GeoPoint(latStringSpl[0].startsWith("-") ? -lat : lat, lonStringSpl[0].startsWith("-") ? -lon : lon);
            }else
            {
                return null;
            }
        }
    }



    /**
     * Builds a one-item overlay for the current position, placed at 0,0 until it is moved; the
     * launcher icon serves as both the item's marker and the overlay's default.
     */
    public static ItemizedIconOverlay CreateCurPositionMarker(final Context ctx) {
        //MyLocation overlay
        OverlayItem myLocationOverlayItem = new OverlayItem("Here", "Current Position", new GeoPoint(0, 0));
        Drawable myCurrentLocationMarker = ctx.getResources().getDrawable(R.drawable.ic_launcher);
        myLocationOverlayItem.setMarker(myCurrentLocationMarker);

        final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        items.add(myLocationOverlayItem);
        return new ItemizedIconOverlay<OverlayItem>(items,myCurrentLocationMarker, null, new DefaultResourceProxyImpl(ctx.getApplicationContext()));
    }


    /**
     * Same single-marker construction as GetGeoPointOverlay.createGeoPointMarker, but the title is
     * fixed and a tap shows a long toast with the title and the point's latitude and longitude
     * instead of calling a handler.
     */
    public static ItemizedOverlayWithFocus<OverlayItem> createSpotOverlay(final Context ctx, GeoPoint position, boolean homeIcon)
    {
        List<OverlayItem> overlayItemArray = new ArrayList<OverlayItem>();
        OverlayItem marker = new OverlayItem("Test", "Test", "description", position);
        DefaultResourceProxyImpl defaultResourceProxyImpl = new DefaultResourceProxyImpl(ctx);
        Drawable m = defaultResourceProxyImpl.getDrawable(ResourceProxy.bitmap.marker_default);
        if(homeIcon) {
            m = ctx.getResources().getDrawable(R.drawable.home_icon_64_64);
        }
        overlayItemArray.add(marker);
        ItemizedOverlayWithFocus<OverlayItem> itemizedIconOverlay = new ItemizedOverlayWithFocus<OverlayItem>(
                overlayItemArray,m,
                null,Integer.MIN_VALUE,new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem item) {
                String geoPointString = String.valueOf(item.getPoint().getLatitude())+ " "+String.valueOf(item.getPoint().getLongitude());
                Toast.makeText(ctx, "Spot Action :'"+item.getTitle()+"' | Pos. : "+geoPointString, Toast.LENGTH_LONG).show();
                return true;
            }
            @Override
            public boolean onItemLongPress(int index, OverlayItem item) {
                return false;
            }
        }, defaultResourceProxyImpl);

        return itemizedIconOverlay;
    }


    /**
     * Does nothing when routePoints is null. The red path links only "drive" points, in list
     * order, while the spots overlay added after it marks every point whatever its action.
     */
    public static void addRouteOverlayToMap(Context ctx, MapView myOpenMapView, ArrayList<SavedRoutesHelper.SavedRoutePointObject> routePoints)
    {
        if(routePoints !=null) {
            PathOverlay myPath = new PathOverlay(Color.RED, ctx);
            for(SavedRoutesHelper.SavedRoutePointObject routePoint: routePoints)
            {
                // Checking action for null first avoids a NullPointerException on points that have
                // no action.
                if(routePoint.action!=null && routePoint.action.equals("drive")) {
                    GeoPoint gp = routePoint.getGeoPoint();
                    myPath.addPoint(gp);
                }
            }
            myOpenMapView.getOverlays().add(myPath);
            myOpenMapView.getOverlays().add(createSpotsOverlay(ctx, routePoints));
        }
    }


    /**
     * Picks the zoom at which the box fits, then centres on it. Each zoom step halves the shown
     * span, so the needed change is log2 of the requested span over the current span, rounded up
     * and subtracted from the current zoom. Example: at zoom 10, with a current latitude span of
     * 1,000,000 E6 units and a requested span of 3,000,000, the ratio is 3. Its log2 of 1.58
     * rounds up to 2, giving zoom 8.
     */
    public static void animateToBoundingBox(Context context, MapView map, BoundingBoxE6 boundingBox){
        final BoundingBoxE6 currentBox = map.getBoundingBox();

        final int newZoomCurrent = map.getZoomLevel();
        final int curZoomCurrent = map.getZoomLevel();
        final double curBoxHeightCurrent;
        if(curZoomCurrent==newZoomCurrent){
            curBoxHeightCurrent = currentBox.getLatitudeSpanE6();
        } else {
            double curBoxHeightAtCurrentZoom = currentBox
                    .getLatitudeSpanE6();
            double curBoxHeightAtDesiredZoom = curBoxHeightAtCurrentZoom
                    / Math.pow(2, newZoomCurrent - curZoomCurrent);
            curBoxHeightCurrent = curBoxHeightAtDesiredZoom;
        }

        final double curZoomDoubleCurrent = map.getZoomLevel();
        final double reqBoxHeightCurrent = boundingBox.getLatitudeSpanE6();
        final double changeNeededCurrent = (reqBoxHeightCurrent / curBoxHeightCurrent);
        final double zoomChangeCurrent = Math.log(changeNeededCurrent)
                / Math.log(2);
        // Rounding up errs towards zooming out, so the box is not cut off.
        final double rawNewZoomCurrent = curZoomDoubleCurrent - Math.ceil(zoomChangeCurrent);

        final double curBoxWidthCurrent;
        if(curZoomCurrent==newZoomCurrent){
            curBoxWidthCurrent = currentBox.getLongitudeSpanE6();
        } else {
            double curBoxWidthAtCurrentZoom = currentBox
                    .getLongitudeSpanE6();
            double curBoxWidthAtDesiredZoom = curBoxWidthAtCurrentZoom
                    / Math.pow(2, newZoomCurrent - curZoomCurrent);
            curBoxWidthCurrent = curBoxWidthAtDesiredZoom;
        }

        final double reqBoxWidthCurrent = boundingBox.getLongitudeSpanE6();
        final double changeInWidthCurrent = reqBoxWidthCurrent / curBoxWidthCurrent;
        final double zoomChangeInWidthCurrent = Math.log(changeInWidthCurrent)/Math.log(2);
        final double rawNewZoomInWidthCurrent = curZoomDoubleCurrent - Math.ceil(zoomChangeInWidthCurrent);

        // The smaller, more zoomed-out of the height- and width-based results is used so both
        // dimensions fit.
        int newZoomCurrent1 = (int) Math.min(rawNewZoomCurrent, rawNewZoomInWidthCurrent);

        final int zoomTweak = 0;// can be positive or negative default should be
        // 0.
        if(newZoomCurrent1 > 2){ // tweak is only applied above zoom level 2
            newZoomCurrent1 = newZoomCurrent1 + zoomTweak;
        }
        map.getController().setZoom(newZoomCurrent1);
        // The box centre is held in E6 units (degrees times a million), so dividing by 1e6 gives
        // degrees for the GeoPoint.
        map.getController().animateTo(new GeoPoint(boundingBox.getCenter().getLatitudeE6()/1e6, ((boundingBox.getCenter().getLongitudeE6() /1e6))));
    }

    //Route spots Overlay
    public static ItemizedOverlayWithFocus<OverlayItem> createSpotsOverlay(final Context ctx, ArrayList<SavedRoutesHelper.SavedRoutePointObject> routePoints)
    {
        // Each route point becomes an item with its identifier as uid and its action as title, so
        // the tap toast shows the action. A point equal to the home position from AutoPilotHelper
        // gets the home icon. If no point matches, a separate Home item is appended, and when no
        // home position is set no home marker appears.
        final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        GeoPoint homePosition = AutoPilotHelper.get_homePosition();
        Drawable m = ctx.getResources().getDrawable(R.drawable.home_icon_64_64);

        boolean hasHomePosition = false;

        for(SavedRoutesHelper.SavedRoutePointObject routePointObject: routePoints)
        {
            OverlayItem marker = new OverlayItem(String.valueOf(routePointObject._identifier), routePointObject.action,"description", routePointObject.getGeoPoint());
            if(homePosition!=null && routePointObject.getGeoPoint().equals(homePosition))
            {
                marker.setMarker(m);
                hasHomePosition=true;
            }

            items.add(marker);
        }
        if(homePosition!=null && !hasHomePosition)
        {
            OverlayItem marker = new OverlayItem("HomeSpotIdentifier", "Home","Home", homePosition);
            marker.setMarker(m);
            items.add(marker);
        }

        ItemizedOverlayWithFocus<OverlayItem> mMyLocationOverlay = new ItemizedOverlayWithFocus<OverlayItem>(ctx,items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(int index, OverlayItem item) {
                        // Tapping any spot, including home, shows its title (the route action or
                        // "Home") with the point's latitude and longitude.
                        String geoPointString = String.valueOf(item.getPoint().getLatitude())+" "+String.valueOf(item.getPoint().getLongitude());
                        Toast.makeText(ctx, "Spot Action :'"+item.getTitle()+"' | Pos. : "+geoPointString, Toast.LENGTH_LONG).show();
                        return true;
                    }
                    @Override
                    public boolean onItemLongPress(int index, OverlayItem item) {
                        return false;
                    }
                });


        return mMyLocationOverlay;

    }


}
