// Stand-in for Google Maps for Android (com.google.android.gms.maps.GoogleMap): no tiles are drawn;
// it keeps what is added (markers, polylines, ground overlays), the camera and the listeners, and
// projects with Web-Mercator maths on the camera and its view's size.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private View view;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClick;
    private OnMapLongClickListener onMapLongClick;
    private OnMarkerClickListener onMarkerClick;
    private OnMarkerDragListener onMarkerDrag;

    GoogleMap(Context context) {
        this.context = context;
    }

    void attach(View view) {
        this.view = view;
    }

    /** A tap on the view: a marker within 24 px takes it, else the map gets the position. */
    void tap(float x, float y, boolean longPress) {
        LatLng at = getProjection().fromScreenLocation(new android.graphics.Point((int) x, (int) y));
        if (longPress) {
            if (onMapLongClick != null) onMapLongClick.onMapLongClick(at);
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            android.graphics.Point p = getProjection().toScreenLocation(markers.get(i).getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= 24 && onMarkerClick != null && onMarkerClick.onMarkerClick(markers.get(i)))
                return;
        }
        if (onMapClick != null) onMapClick.onMapClick(at);
    }

    public final CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public final void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            // Fits the zoom to the view, or to 1024 by 768 before layout, where the real map
            // throws if it has no size yet.
            zoom = getProjection().zoomToFit(update.bounds, update.padding);
        } else {
            target = update.target;
            if (update.zoom != null) zoom = update.zoom;
        }
    }

    public final void animateCamera(CameraUpdate update) {
        // Jumps at once, while the real map animates.
        moveCamera(update);
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Gives the platform's last GPS fix rather than the map's own location source.
        return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers);
        markers.add(m);
        return m;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, polylines);
        polylines.add(p);
        return p;
    }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay g = new GroundOverlay(options, groundOverlays);
        groundOverlays.add(g);
        return g;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
        groundOverlays.clear();
    }

    public final void setOnMapClickListener(OnMapClickListener l) { onMapClick = l; }
    public final void setOnMapLongClickListener(OnMapLongClickListener l) { onMapLongClick = l; }
    public final void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClick = l; }
    public final void setOnMarkerDragListener(OnMarkerDragListener l) { onMarkerDrag = l; }

    /** Runs the callback once the view has been laid out. */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // With no view attached the callback is dropped. Otherwise it runs after a post, not after
        // tiles render.
        if (view == null) return;
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public final Projection getProjection() {
        int w = view == null ? 0 : view.getWidth();
        int h = view == null ? 0 : view.getHeight();
        return new Projection(target, zoom, w > 0 ? w : 1024, h > 0 ? h : 768);
    }

    public static final class UiSettings {
        public boolean myLocationButtonEnabled, zoomControlsEnabled, allGesturesEnabled;

        public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
        public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
        public void setAllGesturesEnabled(boolean enabled) { allGesturesEnabled = enabled; }
    }
}
