/*
 * Draws the boat's live state on top of a Google map and keeps it up to date. refreshMap clears
 * the map and redraws each layer in a fixed order: the selected depth-map overlays, the saved
 * points and home, the planned route, the recorded track, and then the device location layer,
 * before running an optional caller callback. While the fragment is resumed, a position listener
 * receives boat updates. On the UI thread it replaces the heading arrow, can recenter the camera,
 * and redraws the remaining-route line. Display flags come from layout attributes at inflate time.
 * The shape fields each hold one handle, so every redraw removes the old shape before it adds the
 * new one.
 */
package de.dorvoria.baitboatremotev3.Helper.GoogleMap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.kml.KmlLayer;
import com.google.maps.android.ui.IconGenerator;

import de.dorvoria.baitboatremotev3.CustomDialogs.SavePositionDialog;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComListener;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.IBaitboatComListener;
import de.dorvoria.baitboatremotev3.Helper.Comperator.RunnableWithArg;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.BarycentricMap.BarycentricMapMetaInfo;
import de.dorvoria.baitboatremotev3.Helper.DepthMap.MappingAreaPreview;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.GeneratedDepthMapStorage;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.KMLHelper.TrackRecorder;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;

public class GoogleMapAP extends MapFragment {

    private Activity baseActivity;

    /**
     * This static list is shared by every instance and is read on each refresh. Paths containing
     * ".zip" are drawn as bitmap overlays and paths containing ".kml" as KML layers. Other paths
     * are ignored.
     */
    public static ArrayList<String> selectedGeneratedImages = new ArrayList<>();

    /**
     * When true, the map is meant to show the normal type and the button reads "Normal". When
     * false, it shows the hybrid type and the button reads "Sat".
     */
    boolean satSwitch = true;

    /**
     * These flags are set only in onInflate from the layout's styled attributes. Each is false
     * when its attribute is missing.
     */
    boolean _centerToPositionUpdate = false;
    boolean _addPointEnabled = false;
    boolean _showTrackRecord = false;
    boolean _hideSavedPoints = false;
    boolean _showRoutePreview = false;
    boolean _showMapLegend = false;
    boolean _showTabletPosition = false;


    /**
     * The arrow bitmap is loaded once and reused. The other fields are handles to shapes currently
     * on the map, removed before a replacement is added so only one copy is drawn.
     */
    Bitmap _directionArrowIcon = null;
    Marker _directedPositionOverlay = null;
    Polyline _trackRecordPolyline = null;
    GroundOverlay _mapAreaOverlay = null;
    Polyline _routePreviewPolyline = null;

    /**
     * Runs at the end of every refreshMap, after all layers have been re-added.
     */
    private Runnable afterRefreshCallback = null;
    private Runnable afterPointAddedCallback = null;

    public void setAfterRefreshCallback(Runnable r)
    {
        afterRefreshCallback = r;
    }

    public void setAfterPointAddedCallback(Runnable r)
    {
        afterPointAddedCallback = r;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        baseActivity = a;
    }

    /**
     * Keeps the user's zoom once it is past 8 and otherwise jumps to 14. For example, zoom 5
     * becomes 14, while zoom 12 stays 12 and only the center moves to the boat.
     */
    private void moveToGpsPosition() {
        GoogleMap m = getMap();
        float zoom = m.getCameraPosition().zoom;

        GeoPoint pos = BaitBoatComHelper.getCurrentPosition();

        if (zoom > 8) {
            m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pos.getLatitude(), pos.getLongitude()), zoom));
        } else {
            m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pos.getLatitude(), pos.getLongitude()), 14f));
        }
    }

    /**
     * The location layer is enabled only with fine location permission, because enabling it
     * without that permission raises a SecurityException. The my-location button is hidden unless
     * tablet position display is on.
     */
    private void addLocation() {

        GoogleMap m = getMap();

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            m.setMyLocationEnabled(true);
            if (!_showTabletPosition) {
                m.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } else {
            m.setMyLocationEnabled(false);
        }
    }

    /**
     * Returns null when tablet position display is off or permission is missing. Otherwise it
     * returns the map's own location fix, which can also be null before a fix exists.
     */
    public Location getMapLocation() {
        if (!_showTabletPosition) {
            return null;
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return getMap().getMyLocation();
        } else {
            return null;
        }
    }

    /**
     * Called from the com listener, possibly off the main thread. The boat position is read here,
     * but the marker and camera are changed inside runOnUiThread because map objects must be
     * touched on the UI thread.
     */
    private void positionUpdatedEvent() {
        final GoogleMap m = getMap();
        if (m == null) {
            return;
        }

        GeoPoint pos = BaitBoatComHelper.getCurrentPosition();
        final LatLng newPO = new LatLng(pos.getLatitude(), pos.getLongitude());

        if (_directionArrowIcon == null) {
            _directionArrowIcon = new DefaultResourceProxyImpl(baseActivity).getBitmap(ResourceProxy.bitmap.direction_arrow);
        }

        baseActivity.runOnUiThread(new RunnableWithArg() {
            @Override
            public void run() {
                // The arrow is removed and added again rather than moved. It is anchored at its
                // center, laid flat, and rotated to the corrected heading so it turns with the
                // map.
                if (_directedPositionOverlay != null) {
                    _directedPositionOverlay.remove();
                }

                _directedPositionOverlay = m.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(_directionArrowIcon)).position(newPO).anchor(0.5f, 0.5f).flat(true).title("Current boat position"));
                _directedPositionOverlay.setRotation(BaitBoatComHelper.getAutocorrectHeading());

                // Follow the boat only if centering on position updates is enabled
                if (_centerToPositionUpdate) {
                    m.moveCamera(CameraUpdateFactory.newLatLng(newPO));
                }

                // Redrawn on each position update so the first segment of the route line starts at
                // the new boat position.
                updateRoutePreview(m);
            }
        });

    }

    /**
     * Replaces any previous mapping-area overlay with the one MappingAreaPreview builds for this
     * map.
     */
    public void addNearestTracksPolylines(final GoogleMap m) {
        if (_mapAreaOverlay != null) {
            _mapAreaOverlay.remove();
        }
        _mapAreaOverlay = MappingAreaPreview.addMappingAreaPreview(baseActivity, m);
    }

    /**
     * Rebuilds the whole track line from TrackRecorder.PointList on each call. It is drawn black,
     * 5 px wide, at zIndex 2.
     */
    private void drawTrackRecordOverlay() {


        final GoogleMap m = getMap();
        if (m == null) {
            return;
        }

        GeoPoint pos = BaitBoatComHelper.getCurrentPosition();
        final LatLng newPO = new LatLng(pos.getLatitude(), pos.getLongitude());

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_trackRecordPolyline != null) {
                    _trackRecordPolyline.remove();
                }

                // When recording has stopped or the list is null, the old line is removed and
                // nothing replaces it.
                if (TrackRecorder.IsRecording && TrackRecorder.PointList != null) {
                    PolylineOptions pO = new PolylineOptions().width(5).color(Color.BLACK).zIndex(2f);

                    for (GeoPoint p : TrackRecorder.PointList) {
                        pO = pO.add(new LatLng(p.getLatitude(), p.getLongitude()));
                    }

                    _trackRecordPolyline = m.addPolyline(pO);
                }

            }
        });

    }

    /**
     * Each click flips satSwitch first and then applies the matching map type, label and text
     * color. White text on hybrid keeps the label readable over imagery.
     */
    public void bindSatSwitch(final Button btn) {
        btn.setText("Normal");
        btn.setTextColor(Color.BLACK);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                satSwitch = !satSwitch;
                if (satSwitch) {
                    getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    btn.setText("Normal");
                    btn.setTextColor(Color.BLACK);
                } else {
                    getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    btn.setText("Sat");
                    btn.setTextColor(Color.WHITE);
                }
            }
        });
    }

    @Override
    public void onInflate(Activity activity,
                          AttributeSet attrs,
                          Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // The TypedArray must be recycled after use. The finally block recycles it even if reading
        // an attribute throws.
        TypedArray ta = activity.obtainStyledAttributes(attrs, R.styleable.GoogleMapAP, 0, 0);

        try {
            _centerToPositionUpdate = ta.getBoolean(R.styleable.GoogleMapAP_centerToPositionUpdate, false);
            _addPointEnabled = ta.getBoolean(R.styleable.GoogleMapAP_addPointEnabled, false);
            _showTrackRecord = ta.getBoolean(R.styleable.GoogleMapAP_showTrackRecord, false);
            _hideSavedPoints = ta.getBoolean(R.styleable.GoogleMapAP_hideSavedPoints, false);
            _showRoutePreview = ta.getBoolean(R.styleable.GoogleMapAP_showRoutePreview, false);
            _showMapLegend = ta.getBoolean(R.styleable.GoogleMapAP_showMapLegend, false);
            _showTabletPosition = ta.getBoolean(R.styleable.GoogleMapAP_showTabletPosition, false);
        } finally {
            ta.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The map view is cast to FrameLayout so that the button row and, later, the legend can be
        // layered over the map.
        FrameLayout ll = (FrameLayout) super.onCreateView(inflater,
                container, savedInstanceState);

        LinearLayout rl = new LinearLayout(inflater.getContext());
        rl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rl.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnSatSwitch = new Button(inflater.getContext());
        btnSatSwitch.setTextColor(Color.argb(255, 68, 68, 68));

        // bindSatSwitch sets the label and text color, so the gray color set just above is
        // replaced right away.
        bindSatSwitch(btnSatSwitch);

        btnSatSwitch.setLayoutParams(lP);
        rl.addView(btnSatSwitch);
        ll.addView(rl);

        return ll;
    }

    /**
     * clear() also removes the arrow, route line and track line. Every layer is therefore re-added
     * here. The boat arrow returns on the next position update.
     */
    public void refreshMap() {
        getMap().clear();
        addGeneratedDepthMaps();
        addSavedPointsToMap();
        addRoutePreview();

        if (_showTrackRecord) {
            drawTrackRecordOverlay();
        }

        addLocation();
        if (afterRefreshCallback != null) {
            afterRefreshCallback.run();
        }
    }

    /**
     * The map is refreshed before the listener is registered, so position updates draw onto a
     * fully built map. Long-press point saving is attached only when _addPointEnabled is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        final GoogleMap m = getMap();
        m.getUiSettings().setZoomControlsEnabled(false);
        m.getUiSettings().setAllGesturesEnabled(true);

        refreshMap();

        BaitBoatComListener.addListener(_comListener);
        moveToGpsPosition();
        if (_addPointEnabled)
            getMap().setOnMapLongClickListener(addPointsPopupListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops map updates while the fragment is not visible. onResume
        // registers the listener again.
        BaitBoatComListener.removeListener(_comListener);
    }

    private void addGeneratedDepthMaps() {

        GoogleMap m = getMap();

        // The ".zip" check comes first, so a path containing both ".zip" and ".kml" is treated as
        // a zip. A KML file that is missing or fails to load is skipped without affecting the
        // other entries.
        for (final String path : selectedGeneratedImages) {
            if (path.contains(".zip"))
            {
                BarycentricMapMetaInfo map = GeneratedDepthMapStorage.ExtractZippedBitmap(path);
                if (map != null && map.loadedBitmap != null) {
                    GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                            .image(BitmapDescriptorFactory.fromBitmap(map.loadedBitmap))
                            .positionFromBounds(map.latLngBounds);
                    m.addGroundOverlay(overlayOptions);

                    // Each zip map adds a center marker and animates the camera there. With
                    // several maps, the last one decides the final camera position and the legend
                    // shown.
                    m.addMarker(new MarkerOptions().position(map.latLngBounds.getCenter()).title("Center of area"));
                    m.animateCamera(CameraUpdateFactory.newLatLng(map.latLngBounds.getCenter()));

                    if (_showMapLegend)
                        updateMappingLegend(map.colorArray, map.maxDepth);
                }
            }
            else if (path.contains(".kml"))
            {
                File kmlFile = new File(path);
                if (kmlFile.exists()) {
                    try {
                        FileInputStream stream = new FileInputStream(kmlFile);
                        KmlLayer layer = new KmlLayer(m, stream, baseActivity);

                        layer.addLayerToMap();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * The legend currently attached to the fragment view, kept so the next update can remove it.
     */
    GoogleMapColorLegendLayout relativeLayout;

    /**
     * Unboxes element by element, for example {3, 7} to int[]{3, 7}. A null element throws a
     * NullPointerException.
     */
    public static int[] toPrimitive(Integer[] array) {
        int[] results = new int[array.length];

        for (int i = 0; i < array.length; i++) {
            results[i] = array[i];
        }
        return results;
    }

    /**
     * The old legend is removed before the null check, so calling this with a null palette or
     * depth simply clears the legend.
     */
    private void updateMappingLegend(Integer[] colorArray, Double maxDepth) {

        FrameLayout ll = (FrameLayout) getView();

        if (relativeLayout != null) {
            ll.removeView(relativeLayout);
        }

        if (colorArray == null || maxDepth == null) {
            return;
        }

        relativeLayout = new GoogleMapColorLegendLayout(ll.getContext());
        relativeLayout.setColorPalette(toPrimitive(colorArray));
        relativeLayout.setMaxDepth(maxDepth);
        // Gravity keeps the legend at the bottom even before the map view is laid out.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(400, 100, Gravity.BOTTOM);
        // The legend is 400 by 100 px, 100 px above the bottom and 10 px from the left edge.
        layoutParams.bottomMargin = 100;

        relativeLayout.setBackgroundColor(Color.argb(255, 68, 68, 68));

        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setX(10);
        ll.addView(relativeLayout);
    }

    /**
     * Returns the "drive" entries from the current route index onward, or an empty list when no
     * route is set. For example, with actions [drive A, wait, drive B, drive C] and index 1, it
     * returns [B, C].
     */
    public ArrayList<SavedRoutesHelper.SavedRoutePointObject> getRemainingRouteSpots() {
        ArrayList<SavedRoutesHelper.SavedRoutePointObject> allPoints = NavigationHelper.getRouteActions();
        ArrayList<SavedRoutesHelper.SavedRoutePointObject> result = new ArrayList<SavedRoutesHelper.SavedRoutePointObject>();

        if (allPoints == null) {
            return result;
        }

        int cur = NavigationHelper.getCurrentRouteIndex();
        for (int i = cur; i < allPoints.size(); i++) {
            SavedRoutesHelper.SavedRoutePointObject p = allPoints.get(i);
            if (p.action != null && p.action.equals("drive")) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Does nothing while the autopilot is idle. Otherwise it draws a red geodesic line from the
     * boat to AutoPilotHelper's target point and then through each remaining drive point.
     */
    private void updateRoutePreview(GoogleMap m) {

        if (NavigationHelper.curApStatus == NavigationHelper.NavigationMode.IDLE) {
            return;
        }

        ArrayList<SavedRoutesHelper.SavedRoutePointObject> todoRoute = getRemainingRouteSpots();
        PolylineOptions pO = new PolylineOptions().width(2).color(Color.RED).zIndex(2f);


        pO.geodesic(true);

        GeoPoint tP = AutoPilotHelper._targetPoint;

        GeoPoint curPos = BaitBoatComHelper.getCurrentPosition();
        pO.add(new LatLng(curPos.getLatitude(), curPos.getLongitude()));
        pO.add(new LatLng(tP.getLatitude(), tP.getLongitude()));

        for (SavedRoutesHelper.SavedRoutePointObject curPoint : todoRoute) {
            pO = pO.add(new LatLng(curPoint.getGeoPoint().getLatitude(), curPoint.getGeoPoint().getLongitude()));
        }

        // This shares its handle with addRoutePreview, so once navigation runs the live line
        // replaces the static preview.
        if (_routePreviewPolyline != null) {
            _routePreviewPolyline.remove();
        }

        _routePreviewPolyline = m.addPolyline(pO);
    }

    ArrayList<SavedRoutesHelper.SavedRoutePointObject> _routePoints = null;

    /**
     * Null clears the stored route and redraws the map. Otherwise only "drive" entries are kept
     * before refreshMap draws them.
     */
    public void setRouteInfo(ArrayList<SavedRoutesHelper.SavedRoutePointObject> routePoints, boolean zoomToArea) {
        if (routePoints == null) {
            _routePoints = null;
            refreshMap();
            return;
        }
        _routePoints = new ArrayList<SavedRoutesHelper.SavedRoutePointObject>();
        for (SavedRoutesHelper.SavedRoutePointObject curPoint : routePoints) {
            if (curPoint.action != null && curPoint.action.equals("drive")) {
                _routePoints.add(curPoint);
            }
        }

        refreshMap();

        if (zoomToArea && _routePoints.size() >= 1) {
            // The zoom waits for the map-loaded callback because bounds-based camera updates need
            // a laid-out map. A single route point is combined with the boat position so the
            // bounds are not one point. The camera uses 20 px of padding.
            getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    LatLngBounds.Builder b = LatLngBounds.builder();
                    for (SavedRoutesHelper.SavedRoutePointObject curPoint : _routePoints) {
                        b.include(new LatLng(curPoint.getGeoPoint().getLatitude(), curPoint.getGeoPoint().getLongitude()));
                    }
                    if (_routePoints.size() == 1) {
                        GeoPoint curPos = BaitBoatComHelper.getCurrentPosition();
                        b.include(new LatLng(curPos.getLatitude(), curPos.getLongitude()));
                    }
                    LatLngBounds routeMap = b.build();

                    GoogleMap m = getMap();


                    m.animateCamera(CameraUpdateFactory.newLatLngBounds(routeMap, 20));
                }
            });
        }
    }

    /**
     * Runs only when route preview is enabled and setRouteInfo has stored points. It draws a red
     * geodesic line from the route start point, if there is one, through every drive point, with a
     * marker titled by each point's description.
     */
    private void addRoutePreview() {
        if (!_showRoutePreview) {
            return;
        }

        if (_routePoints == null) {
            return;
        }

        GoogleMap m = getMap();

        PolylineOptions pO = new PolylineOptions().width(2).color(Color.RED).zIndex(2f);

        pO.geodesic(true);

        GeoPoint startPoint = NavigationHelper.getRouteStartPoint();
        if (startPoint != null) {
            pO.add(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()));
        }

        for (SavedRoutesHelper.SavedRoutePointObject p : _routePoints) {
            pO = pO.add(new LatLng(p.getGeoPoint().getLatitude(), p.getGeoPoint().getLongitude()));
            m.addMarker(new MarkerOptions().position(new LatLng(p.getGeoPoint().getLatitude(), p.getGeoPoint().getLongitude())).title(p.description));
        }

        if (_routePreviewPolyline != null) {
            _routePreviewPolyline.remove();
        }

        _routePreviewPolyline = m.addPolyline(pO);

    }

    /**
     * Inflates the marker layout, rotates the pin image, and sets the label in black.
     * IconGenerator then renders that view to a bitmap with its default background removed.
     */
    public Bitmap getMarkerIconWithLabel(String label, float curRotation) {

        View marker = ((LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lay_marker, null);

        ImageView markerImage = (ImageView) marker.findViewById(R.id.img_marker);

        markerImage.setImageResource(R.drawable.maps_pin2_cc);
        markerImage.setRotation(curRotation);


        TextView txt_name = (TextView) marker.findViewById(R.id.tv_label);
        txt_name.setText(label);

        txt_name.setTextColor(Color.rgb(0, 0, 0));

        IconGenerator gen = new IconGenerator(baseActivity);
        gen.setContentView(marker);

        gen.setBackground(null);

        return gen.makeIcon(label);
    }

    private void addSavedPointsToMap() {

        // Nothing is drawn when points are hidden or none are stored. Points without a position
        // are skipped, and the home marker is added after all saved points.
        if (_hideSavedPoints) {
            return;
        }

        SavedPointsHelper.SavePointsContainer sp = SavedPointsHelper.getSavedPoints();

        if (sp == null) {
            return;
        }

        GoogleMap m = getMap();
        ArrayList<SavedPointsHelper.SavedPointObject> allPoints = sp.getSavedPoints();

        GeoPoint curHome = AutoPilotHelper.get_homePosition();

        for (SavedPointsHelper.SavedPointObject curPoint : allPoints) {
            if (curPoint._geoPoint != null) {

                MarkerOptions mO = new MarkerOptions().position(new LatLng(curPoint._geoPoint.getLatitude(), curPoint._geoPoint.getLongitude())).title(curPoint.pointName);

                if (PreferencesHelper.EngineSettings.getShowPointNamesOnMap()) {
                    // With names shown, the labeled bitmap replaces the default pin. The anchor is
                    // 72% down the icon instead of at the pin's default bottom.
                    mO = mO.icon(BitmapDescriptorFactory.fromBitmap(getMarkerIconWithLabel(curPoint.pointName, 0))).anchor(0.5f, 0.72f);
                }

                m.addMarker(mO);
            }
        }

        if (curHome != null) {
            m.addMarker(new MarkerOptions().position(new LatLng(curHome.getLatitude(), curHome.getLongitude())).title("Home").icon(BitmapDescriptorFactory.fromResource(R.drawable.home_icon_64_64)));
        }
    }

    /**
     * Registered in onResume and removed in onPause. Only position changes update the map;
     * connection and ultrasonic events are ignored.
     */
    IBaitboatComListener _comListener = new IBaitboatComListener() {
        @Override
        public void notifyPositionChanged(GeoPoint pos) {
            positionUpdatedEvent();
            if (_showTrackRecord)
                drawTrackRecordOverlay();
        }

        @Override
        public void connectionStateChanged(boolean connected) {

        }

        @Override
        public void notifyUltraSonicRdy(double distance) {

        }
    };

    /**
     * A long press opens SavePositionDialog prefilled with the pressed latitude and longitude as
     * strings. Both dialog callbacks refresh the map so a saved point shows at once.
     */
    private GoogleMap.OnMapLongClickListener addPointsPopupListener = new GoogleMap.OnMapLongClickListener() {

        @Override
        public void onMapLongClick(LatLng position) {
            GeoPoint geoPos = new GeoPoint(position.latitude, position.longitude);

            SavePositionDialog spd = new SavePositionDialog();
            spd.setCallbacks(new Runnable() {
                 @Override
                 public void run() {
                     refreshMap();
                 }
             },
                    new RunnableWithArg() {
                        @Override
                        public void run() {
                            refreshMap();
                        }
                    });
            spd.setPosition(String.valueOf(geoPos.getLatitude()), String.valueOf(geoPos.getLongitude()));
            spd.show(getFragmentManager(), "SavePositionDialog");
        }
    };
}
