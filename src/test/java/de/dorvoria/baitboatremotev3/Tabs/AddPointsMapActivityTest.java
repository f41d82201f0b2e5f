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
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.HostGeocoder;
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
        mapping.findViewById(R.id.btnStartRoutePlanning).performClick();
        closeDialog();

        tap(mapping, 300, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupOpenHopperLeft).performClick();
        ShadowLooper.idleMainLooper();
        closeDialog();
        tap(mapping, 400, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionNoAction).performClick();
        ShadowLooper.idleMainLooper();
        closeDialog();

        Projection screen = mapOf(mapping).getMap().getProjection();
        double leg = SphericalUtil.computeDistanceBetween(screen.fromScreenLocation(new Point(300, 300)), screen.fromScreenLocation(new Point(400, 300)));
        String length = ((TextView) mapping.findViewById(R.id.txtTab2MapRouteLength)).getText().toString();
        assertTrue(length + " for " + leg, length.endsWith(String.format(": %.2f m", leg)));
        assertTrue(((TextView) mapping.findViewById(R.id.txtTab2MapEstRouteTime)).getText().toString().contains(" h "));

        mapping.findViewById(R.id.btnStartTab2MapRoute).performClick();
        assertEquals(NavigationHelper.NavigationMode.AUTODRIVE, NavigationHelper.curApStatus);
        assertEquals(3, NavigationHelper.getRouteActions().size());
        assertEquals(SavedRoutesHelper.Action_HopperLeft, NavigationHelper.getRouteActions().get(1).action);

        mapping.findViewById(R.id.btnStopRoute).performClick();
        AppHost.tapDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(NavigationHelper.NavigationMode.IDLE, NavigationHelper.curApStatus);
        assertNull(NavigationHelper.getRouteActions());
    }

    @Test
    public void areaIsFilledWithARasterAndWithASpiral() throws Exception {
        AddPointsMapActivity mapping = AppHost.tab(AppHost.launch(), "Mapping");
        GoogleMap map = mapOf(mapping).getMap();

        mapping.findViewById(R.id.btnCloseHelp).performClick();
        closeDialog();
        tap(mapping, 300, 200);
        tap(mapping, 500, 200);
        tap(mapping, 500, 400);
        tap(mapping, 300, 400);
        tap(mapping, 300, 200);
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        int rasterPoints = map.markers.size();
        assertTrue(String.valueOf(rasterPoints), rasterPoints > 20);

        mapping.findViewById(R.id.btnTap2Spiral).performClick();
        ShadowLooper.idleMainLooper();
        tap(mapping, 300, 200);
        tap(mapping, 500, 200);
        tap(mapping, 500, 400);
        tap(mapping, 300, 200);
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        boolean spiral = false;
        for (Marker m : map.markers)
            spiral |= !MarkerHelper.getMarkerMetaList(m, "ACTION").isEmpty()
                    && MarkerHelper.getMarkerMetaList(m, "ACTION").get(0).startsWith(SavedRoutesHelper.Action_SpiralLeft);
        assertTrue(spiral);
    }

    @Test
    public void placeSearchMovesTheMapOrShowsTheLookupError() throws Exception {
        AddPointsMapActivity mapping = AppHost.tab(AppHost.launch(), "Mapping");
        GoogleMap map = mapOf(mapping).getMap();
        HostGeocoder.addPlace("Wannsee", 52.43, 13.19);

        ((EditText) mapping.findViewById(R.id.txtLookupLocation)).setText("Wannsee");
        mapping.findViewById(R.id.btnLookupLocation).performClick();
        assertEquals(52.43, map.getCameraPosition().target.latitude, 1e-6);

        ((EditText) mapping.findViewById(R.id.txtLookupLocation)).setText("Atlantis");
        mapping.findViewById(R.id.btnLookupLocation).performClick();
        assertEquals(mapping.getString(R.string.apm_lookup_Error), ShadowToast.getTextOfLatestToast());
    }
}
