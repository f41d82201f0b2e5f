/*
 * Drives the Mapping tab through real touch events on a landscape 1280 by 800 dp screen. It plans
 * a two point route with a hopper action and checks its length, time, start and stop. It fills a
 * drawn area with a raster and then a spiral, pauses and recreates the tab, and looks up places
 * through HostGeocoder. Pixels are turned into map positions and back with the map's Projection,
 * so point checks are made in screen pixels.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.HostGeocoder;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComListener;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.GoogleMap.MarkerHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AddPointsMapActivityTest {

    private static MapFragment mapOf(AddPointsMapActivity mapping) {
        return (MapFragment) mapping.getFragmentManager().findFragmentById(R.id.mapViewAddPoints);
    }

    /** A finger tap on the map's view at (x, y). */
    private static void tap(AddPointsMapActivity mapping, float x, float y) {
        View view = mapOf(mapping).getView();
        long now = SystemClock.uptimeMillis();
        // Both events share the down time and end 50 ms apart, a short press that reads as a
        // single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Past the double-tap timeout, so the next tap is a tap of its own.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void closeDialog() {
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void plannedRouteWithAnActionIsEstimatedDrivenStoppedAndDiscarded() throws Exception {
        AddPointsMapActivity mapping = AppHost.tab(AppHost.launch(), "Mapping");
        // Route planning opens with a hint dialog, which closeDialog confirms before the first
        // tap.
        mapping.findViewById(R.id.btnStartRoutePlanning).performClick();
        closeDialog();

        // Each tap in planning mode opens an action popup for the new point: the first point gets
        // the left hopper action, the second gets none.
        tap(mapping, 300, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupOpenHopperLeft).performClick();
        ShadowLooper.idleMainLooper();
        closeDialog();
        tap(mapping, 400, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionNoAction).performClick();
        ShadowLooper.idleMainLooper();
        closeDialog();

        Projection screen = mapOf(mapping).getMap().getProjection();
        // The expected leg: both tapped pixels, 100 apart on row 300, are projected to map
        // positions, and SphericalUtil gives the distance between them in metres.
        double leg = SphericalUtil.computeDistanceBetween(screen.fromScreenLocation(new Point(300, 300)), screen.fromScreenLocation(new Point(400, 300)));
        String length = ((TextView) mapping.findViewById(R.id.txtTab2MapRouteLength)).getText().toString();
        // The tab's text must end with that distance to two decimals in metres; the failure
        // message shows both values.
        assertTrue(length + " for " + leg, length.endsWith(String.format(": %.2f m", leg)));
        assertTrue(((TextView) mapping.findViewById(R.id.txtTab2MapEstRouteTime)).getText().toString().contains(" h "));

        mapping.findViewById(R.id.btnStartTab2MapRoute).performClick();
        assertEquals(NavigationHelper.NavigationMode.AUTODRIVE, NavigationHelper.curApStatus);
        // Three actions for two points: the first point, the hopper action at index 1, then the
        // second point.
        assertEquals(3, NavigationHelper.getRouteActions().size());
        assertEquals(SavedRoutesHelper.Action_HopperLeft, NavigationHelper.getRouteActions().get(1).action);

        mapping.findViewById(R.id.btnStopRoute).performClick();
        // The stop popup's neutral button ends the route and discards its actions, as the null
        // list shows.
        AppHost.tapDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(NavigationHelper.NavigationMode.IDLE, NavigationHelper.curApStatus);
        assertNull(NavigationHelper.getRouteActions());
    }

    @Test
    public void areaIsFilledWithARasterAndWithASpiral() throws Exception {
        AddPointsMapActivity mapping = AppHost.tab(AppHost.launch(), "Mapping");
        GoogleMap map = mapOf(mapping).getMap();

        // After the help is closed, a dialog is confirmed. Five taps then draw the rectangle from
        // (300,200) to (500,400) and close it on its first corner.
        mapping.findViewById(R.id.btnCloseHelp).performClick();
        closeDialog();
        tap(mapping, 300, 200);
        tap(mapping, 500, 200);
        tap(mapping, 500, 400);
        tap(mapping, 300, 400);
        tap(mapping, 300, 200);
        ShadowLooper.idleMainLooper();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.raster_style)).setSelection(0);
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        int rasterPoints = map.markers.size();
        assertTrue(String.valueOf(rasterPoints), rasterPoints > 20);
        // The horizontal lines, the draggable route points, end on the area's vertical edges and
        // run back and forth.
        Projection screen = map.getProjection();
        java.util.List<Point> raster = new java.util.ArrayList<>();
        for (Marker m : map.markers)
            if (m.draggable) raster.add(screen.toScreenLocation(m.getPosition()));
        // Each pair of draggable markers, in order, is one line. Both ends share a row and stay
        // within the area's x range, with 5 pixels of slack on each side. The direction alternates
        // line by line: i = 0 runs left to right, i = 2 right to left, i = 4 left to right again,
        // hence i % 4 == 0.
        for (int i = 0; i + 1 < raster.size(); i += 2) {
            Point from = raster.get(i);
            Point to = raster.get(i + 1);
            assertTrue(from + " " + to, Math.min(from.x, to.x) >= 295 && Math.max(from.x, to.x) <= 505 && from.y == to.y);
            assertEquals(i % 4 == 0, from.x < to.x);
        }

        // The spiral takes a closed outline of three corners, here a triangle that ends back on
        // (300,200).
        mapping.findViewById(R.id.btnTap2Spiral).performClick();
        ShadowLooper.idleMainLooper();
        tap(mapping, 300, 200);
        tap(mapping, 500, 200);
        tap(mapping, 500, 400);
        tap(mapping, 300, 200);
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        boolean spiral = false;
        // A marker counts as the spiral when the first entry of its ACTION metadata starts with
        // the left spiral action. The isEmpty check keeps get(0) from failing on markers without
        // actions.
        for (Marker m : map.markers)
            spiral |= !MarkerHelper.getMarkerMetaList(m, "ACTION").isEmpty()
                    && MarkerHelper.getMarkerMetaList(m, "ACTION").get(0).startsWith(SavedRoutesHelper.Action_SpiralLeft);
        assertTrue(spiral);
    }

    @Test
    public void mappingTabStopsListeningWhilePausedAndKeepsItsHintWhenRecreated() throws Exception {
        BaitBoatTabLayoutActivity host = AppHost.launch();
        ActivityController<AddPointsMapActivity> mapping = AppHost.tabController(host, "Mapping");
        // Listener registrations are counted while the tab is resumed. A pause must remove at
        // least one, and a resume must restore exactly this count, so none is added twice.
        int listening = BaitBoatComListener.listeners.size();
        mapping.pause().resume().pause();
        assertTrue(BaitBoatComListener.listeners.size() < listening);
        mapping.resume();
        assertEquals(listening, BaitBoatComListener.listeners.size());

        // A hint shown before the screen is recreated keeps its text.
        mapping.get().findViewById(R.id.btnStartRoutePlanning).performClick();
        ShadowLooper.idleMainLooper();
        // The hint must survive recreation as the dialog fragment tagged TAB2MAPHINT and still
        // show the route planning text.
        mapping.recreate();
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment hint = (android.app.DialogFragment) mapping.get().getFragmentManager().findFragmentByTag("TAB2MAPHINT");
        TextView message = hint.getDialog().findViewById(android.R.id.message);
        assertEquals(mapping.get().getString(R.string.zz_tab2map_route_planning), message.getText().toString());
    }

    @Test
    public void placeSearchMovesTheMapOrShowsTheLookupError() throws Exception {
        AddPointsMapActivity mapping = AppHost.tab(AppHost.launch(), "Mapping");
        GoogleMap map = mapOf(mapping).getMap();
        // HostGeocoder matches names by lowercase substring. "Wannsee" is found, while "Atlantis",
        // never added, gives an empty result and the lookup error toast.
        HostGeocoder.addPlace("Wannsee", 52.43, 13.19);

        ((EditText) mapping.findViewById(R.id.txtLookupLocation)).setText("Wannsee");
        mapping.findViewById(R.id.btnLookupLocation).performClick();
        assertEquals(52.43, map.getCameraPosition().target.latitude, 1e-6);

        ((EditText) mapping.findViewById(R.id.txtLookupLocation)).setText("Atlantis");
        mapping.findViewById(R.id.btnLookupLocation).performClick();
        assertEquals(mapping.getString(R.string.apm_lookup_Error), ShadowToast.getTextOfLatestToast());
    }
}
