/*
 * Runs interactive route editing on a Google map, where each tap adds a numbered, draggable marker
 * to an ordered list. Dialogs attach NAME and ACTION entries to markers through MarkerHelper, and
 * drawRoutePreview redraws the icons and a black line after each change, then runs the optional
 * callback. bind must be called once to install the listeners, and start enables them after
 * clearing the old route; stop disables them. In plan mode, taps open the action and edit dialogs.
 * In raster mode, tapping the first marker closes the outline and opens a fill or spiral dialog.
 * drawRasterized then replaces the outline with RasterHelper's zigzag points.
 */
package de.dorvoria.baitboatremotev3.Helper.GoogleMap;

import static de.dorvoria.baitboatremotev3.Helper.GoogleMap.MarkerHelper.addMarkerMeta;
import static de.dorvoria.baitboatremotev3.Helper.GoogleMap.MarkerHelper.getMarkerMeta;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;

import de.dorvoria.baitboatremotev3.CustomDialogs.ChooseActionDialogTab2Map;
import de.dorvoria.baitboatremotev3.CustomDialogs.EditRoutePointTab2Map;
import de.dorvoria.baitboatremotev3.CustomDialogs.Tab2MapFillRasterDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.Tab2MapSpiralDialog;
import de.dorvoria.baitboatremotev3.CustomDialogs.WarningDialog;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class Tab2MapHelper{

    Context _ctx;
    GoogleMap _map;
    View _mapView;
    /**
     * Route points in travel order; drawRoutePreview numbers them by this order, and
     * drawRasterized reads them as the outline.
     */
    ArrayList<Marker> _tab2mapMarker;
    /**
     * Last drawn preview line, removed before each redraw so only one stays on the map.
     */
    Polyline tab2map_routePreview;
    boolean isEnabled;
    FragmentManager _fManager;
    Runnable onRoutePreviewChanged;
    /**
     * true: taps open the action and edit dialogs; false: raster mode, where tapping the first
     * marker starts a fill and tapping another route marker deletes it.
     */
    boolean modePlanRoute = true;
    /**
     * In raster mode, picks the spiral dialog over the fill dialog when the first marker is
     * tapped.
     */
    boolean tap2spiral;

    public Tab2MapHelper(Context ctx, GoogleMap map, View mapView, FragmentManager fManager){
        _map = map;
        _mapView =mapView;
        _ctx = ctx;
        _tab2mapMarker = new ArrayList<Marker>();
        tab2map_routePreview = null;
        isEnabled = false;
        _fManager = fManager;
    }

    public void setFragmentManager(FragmentManager fManager){
        _fManager = fManager;
    }

    public ArrayList<Marker> getRouteMarker(){
        return _tab2mapMarker;
    }

    public void setOnRoutePreviewChangedCallback(Runnable callback){
        onRoutePreviewChanged = callback;
    }

    /**
     * Returns -1 for fewer than two markers. Otherwise it returns the sum of the leg lengths in
     * meters; legs of 100 m and 50 m give 150.
     */
    public double getEstimatedTrackLength(){
        double trackLen = -1;
        if(_tab2mapMarker != null && _tab2mapMarker.size() > 1){
            trackLen = 0;
            LatLng prevPos = null;
            for(Marker m : _tab2mapMarker){
                // The first marker only sets the starting position; each later one adds the leg
                // from the previous marker.
                if(prevPos==null) prevPos = m.getPosition();
                else{
                    trackLen+= SphericalUtil.computeDistanceBetween(m.getPosition(),prevPos);
                    prevPos = m.getPosition();
                }
            }
        }

        return trackLen;
    }

    /**
     * Does nothing outside plan mode, so a tap in raster mode just adds a bare point.
     */
    private void showChooseActionForMarker(Marker marker){
        if(modePlanRoute) {
            ChooseActionDialogTab2Map chooseActionDialog = new ChooseActionDialogTab2Map();
            chooseActionDialog.setPosition(new GeoPoint(marker.getPosition().latitude, marker.getPosition().longitude));
            chooseActionDialog.setCallback(new RunnableWithArg() {
                @Override
                public void run() {
                    Object[] args = getArgs();
                    ChooseActionDialogTab2Map.ChooseActionDialogResult res = (ChooseActionDialogTab2Map.ChooseActionDialogResult) args[0];
                    // Each chosen action other than no_action is appended as an ACTION entry;
                    // earlier entries stay, so choosing again adds to them.
                    for (String actionName : res.actionNames) {
                        if(!actionName.equals("no_action")){
                            addMarkerMeta(marker, "ACTION",actionName);
                        }
                    }

                    // After choosing, the edit dialog opens for the same marker, and the redraw
                    // turns the marker cyan if it now has an action.
                    showPointInfoAndOptions(marker);
                    drawRoutePreview();
                }
            });

            chooseActionDialog
                    .show(_fManager, "ChooseActionDialog2");
        }
    }

    private void showPointInfoAndOptions(Marker marker) {
        if(!modePlanRoute) return;
        EditRoutePointTab2Map editDialog = new EditRoutePointTab2Map();
        editDialog.setMarker(marker);
        // The first callback deletes the point, and the contains check keeps a repeated call from
        // acting on a marker already removed; the second callback reopens the action chooser.
        editDialog.setCallbacks(
                new Runnable(){
                    public void run(){
                        if(_tab2mapMarker.contains(marker)) {
                            marker.remove();
                            _tab2mapMarker.remove(marker);
                            drawRoutePreview();
                        }
                    }
                },
                new Runnable(){
                    @Override
                    public void run() {
                        showChooseActionForMarker(marker);
                    }
                });

        editDialog.show(_fManager,"EditRoutePointDialog2");
    }

    /**
     * The listeners check isEnabled on each event, so map taps add or edit points only between
     * start and stop.
     */
    public void bind(){
        _map.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
            @Override
            public void onMapClick(LatLng latLng) {
                if(isEnabled){
                    Marker m = addRoutePoint(latLng);
                    showChooseActionForMarker(m);
                }
            }
        });

        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if(isEnabled) {
                    if (_tab2mapMarker.contains(marker)) {
                        if(modePlanRoute){
                            showPointInfoAndOptions(marker);
                        }
                        else{
                            int indexOfTab = _tab2mapMarker.indexOf(marker);
                            // Tapping the first marker with at least two points closes the
                            // outline: both dialog callbacks append the first position again, and
                            // confirming then rasterizes with args[0] as the spacing and args[1] >
                            // 0 choosing vertical lines.
                            if(indexOfTab == 0 && _tab2mapMarker.size() > 1){
                                if(!tap2spiral){
                                    new Tab2MapFillRasterDialog()
                                            .setCallbacks(
                                                    new RunnableWithArg(){
                                                        @Override
                                                        public void run() {
                                                            addRoutePoint(marker.getPosition());
                                                            drawRasterized((Integer)getArgs()[0],
                                                                    (Integer)getArgs()[1] > 0 ? RasterHelper.RasterMode.VERTICAL : RasterHelper.RasterMode.HORIZONTAL, null, null);
                                                        }
                                                    },
                                                    new Runnable(){
                                                        @Override
                                                        public void run() {
                                                            addRoutePoint(marker.getPosition());
                                                        }
                                                    })
                                            .show(_fManager,"Tab2MapRasterDialog");
                                }
                                else{
                                    new Tab2MapSpiralDialog()
                                            .setCallbacks(
                                                    new RunnableWithArg() {
                                                        @Override
                                                        public void run() {
                                                            addRoutePoint(marker.getPosition());
                                                            // The spiral dialog also supplies args[2] and
                                                            // args[3] as the left and right spiral counts for
                                                            // the first point.
                                                            drawRasterized((Integer)getArgs()[0],
                                                                    (Integer)getArgs()[1] > 0 ? RasterHelper.RasterMode.VERTICAL : RasterHelper.RasterMode.HORIZONTAL,
                                                                    (Integer)getArgs()[2],
                                                                    (Integer)getArgs()[3]);
                                                        }
                                                    },
                                                    new Runnable(){
                                                        @Override
                                                        public void run() {
                                                            addRoutePoint(marker.getPosition());
                                                        }
                                                    })
                                            .show(_fManager,"Tab2MapRasterDialog");
                                }
                            }
                            else {
                                // Reached for any other route marker, and for the first marker
                                // while it is the only one.
                                marker.remove();
                                _tab2mapMarker.remove(marker);
                            }
                        }
                    } else {
                        // A tapped marker outside the route is copied as a new route point, with
                        // its title stored as the name.
                        Marker m = addRoutePoint(marker.getPosition(), marker.getTitle());
                        showChooseActionForMarker(m);
                    }
                }

                // Redraws even when disabled; returning true consumes the click, so the map skips
                // its default marker handling.
                drawRoutePreview();
                return true;
            }
        });

        _map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                // Redrawing on every drag step keeps the preview line attached to the moving
                // marker.
                drawRoutePreview();
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                drawRoutePreview();
            }
        });
    }

    public void start(boolean modePlanRoute){
        start(modePlanRoute, false);
    }

    /**
     * Removes every route marker and redraws an empty preview before enabling input; the hint
     * dialog appears only in plan mode.
     */
    public void start(boolean modePlanRoute, boolean tap2spiral){
        for(Marker m : _tab2mapMarker){
            m.remove();
        }
        _tab2mapMarker.clear();
        drawRoutePreview();
        if(modePlanRoute){
            new WarningDialog().setText(_ctx.getString(R.string.zz_tab2map_route_planning),"")
                    .show(_fManager,"TAB2MAPHINT");
        }
        isEnabled = true;
        this.tap2spiral = tap2spiral;
        this.modePlanRoute = modePlanRoute;
    }

    public void stop(){
        isEnabled = false;
        drawRoutePreview();
    }

    public Marker addRoutePoint(LatLng  latLng){
        return addRoutePoint(latLng, null, null);
    }

    public Marker addRoutePoint(LatLng  latLng, String name){
        return addRoutePoint(latLng, name, null);
    }

    /**
     * Every new marker is draggable and triggers a full redraw, so adding n points redraws n
     * times; null entries in actions are skipped.
     */
    public Marker addRoutePoint(LatLng  latLng, String name, String actions[]){
        Marker marker = _map.addMarker(new MarkerOptions()
                .position(latLng)
                .draggable(true)
        );

        _tab2mapMarker.add(marker);

        if(name!=null) {
            addMarkerMeta(marker, "NAME", name);
        }

        if(actions!=null){
            for(String a : actions) {
                if(a!= null) addMarkerMeta(marker, "ACTION", a);
            }
        }
        drawRoutePreview();
        return marker;
    }

    /**
     * Relabels every marker from its list position plus its NAME entry, so a third marker named A
     * shows "3(A)". It is colored cyan when its first ACTION entry is non-empty and white
     * otherwise, then the line is drawn through all markers in order.
     */
    public void drawRoutePreview(){
        if(tab2map_routePreview!=null) tab2map_routePreview.remove();
        IconGenerator iconFactory = new IconGenerator(_ctx);

        PolylineOptions route = new PolylineOptions()
                .width(3)
                .color(Color.BLACK);

        int i = 1;

        for(Marker m : _tab2mapMarker){
            String name = getMarkerMeta(m, "NAME");
            String action = getMarkerMeta(m, "ACTION");
            String label = String.valueOf(i);
            if(!name.isEmpty()){
                label+=String.format("(%s)", name);
            }

            if( !action.isEmpty() ) {
                iconFactory.setColor(Color.CYAN);
            }
            else{
                iconFactory.setColor(Color.WHITE);
            }

            m.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(label)));
            route.add(m.getPosition());
            i++;
        }

        tab2map_routePreview = _map.addPolyline(route);

        if(onRoutePreviewChanged!=null) onRoutePreviewChanged.run();
    }

    /**
     * radius becomes RasterHelper's grid spacing; the spiral counts are null for a plain fill from
     * the fill dialog.
     */
    private void drawRasterized(double radius, RasterHelper.RasterMode mode, Integer spiralLeft, Integer spiralRight){
        RasterHelper raster = new RasterHelper(_map, _mapView, mode, radius);
        // The raster route is computed from the outline markers before start(false) removes them;
        // route already holds its points as LatLng values.
        PolylineOptions route = raster.getRasterPolyLine(getRouteMarker());

        // With fewer than two raster points the outline is left as it is. start(false) also resets
        // tap2spiral to false, so the next fill opens the plain fill dialog.
        if(route.getPoints().size() >=  2){
            start(false); /*clear route and start fresh*/

            int counter = 0;
            int maxCounter = route.getPoints().size();
            for(LatLng nextPoint : route.getPoints()) {
                counter++;

                // For a spiral fill the first point gets spiral actions valued at count times 25,
                // e.g. spiralLeft 2 gives Action_SpiralLeft + "50", and the last point gets
                // Action_SpiralStop. With both counts 0, the first point gets no action.
                if (spiralLeft!=null && spiralRight!=null){
                    if(counter==1){

                        ArrayList<String> actions = new ArrayList<String>();
                        if(spiralLeft>0){
                            actions.add(SavedRoutesHelper.Action_SpiralLeft + String.valueOf(spiralLeft * 25));
                        }

                        if(spiralRight>0){
                            actions.add(SavedRoutesHelper.Action_SpiralRight + String.valueOf(spiralRight * 25));
                        }

                        addRoutePoint(nextPoint, null, actions.toArray(new String[0]));
                    }
                    else if(counter==maxCounter) {
                        addRoutePoint(nextPoint, null, new String[]{SavedRoutesHelper.Action_SpiralStop});
                    }
                    else{
                        addRoutePoint(nextPoint);
                    }
                }
                else {
                    addRoutePoint(nextPoint);
                }
            }
        }
    }
}
