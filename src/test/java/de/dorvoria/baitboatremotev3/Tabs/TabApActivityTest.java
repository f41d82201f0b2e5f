/*
 * Tests the Autopilot tab: starting a route chosen on the Routes tab, stopping and discarding it,
 * resuming or restarting it partway, the throttle step buttons and their bounds, and unregistering
 * from BaitBoatComListener while paused. The assertions read NavigationHelper's static state:
 * curApStatus, the route index and the route actions.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComListener;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabApActivityTest {

    /** Selects the seeded route on the Routes tab, starts it there and returns the Autopilot tab. */
    private static TabApActivity routeOnAutopilotTab() throws Exception {
        BaitBoatTabLayoutActivity host = AppHost.launch();
        TabRoutesActivity routes = AppHost.tab(host, "Routes");
        shadowOf((ListView) routes.findViewById(R.id.lstRoutesList)).performItemClick(1);
        routes.findViewById(R.id.btnRoutesStartRoute).performClick();
        return AppHost.tab(host, "Autopilot");
    }

    @Test
    public void routeStartsAfterTheHintThenStopsAndIsDiscarded() throws Exception {
        TabApActivity ap = routeOnAutopilotTab();
        // Starting from the Routes tab only loads the route; the mode stays IDLE until start drive
        // is pressed and the hint dialog is accepted.
        assertEquals(NavigationHelper.NavigationMode.IDLE, NavigationHelper.curApStatus);

        ap.findViewById(R.id.imgButtonStartDrive).performClick();
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(NavigationHelper.NavigationMode.AUTODRIVE, NavigationHelper.curApStatus);

        // The first stop returns to IDLE and keeps the route. The second stop asks a question, and
        // confirming it clears the route actions to null.
        ap.findViewById(R.id.btnAPStop).performClick();
        assertEquals(NavigationHelper.NavigationMode.IDLE, NavigationHelper.curApStatus);
        ap.findViewById(R.id.btnAPStop).performClick();
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(NavigationHelper.getRouteActions());
    }

    @Test
    public void tabAndItsMapStopListeningWhilePaused() throws Exception {
        BaitBoatTabLayoutActivity host = AppHost.launch();
        ActivityController<TabApActivity> ap = AppHost.tabController(host, "Autopilot");
        // Pausing, resuming and pausing again must leave two fewer listeners, for the tab and its
        // map. A resume that registered twice would leave the count at listening - 1 instead.
        int listening = BaitBoatComListener.listeners.size();
        ap.pause().resume().pause();
        assertEquals(listening - 2, BaitBoatComListener.listeners.size());
        ap.resume();
        assertEquals(listening, BaitBoatComListener.listeners.size());
    }

    @Test
    public void throttleStepsWithinItsBounds() throws Exception {
        TabApActivity ap = AppHost.tab(AppHost.launch(), "Autopilot");
        TextView value = (TextView) ap.findViewById(R.id.txtThrottleAp);
        // Throttle starts at 60% and each increment adds 5. Five more increments from 65 would
        // reach 90 but stop at 80, and eight decrements from 80 would reach 40 but stop at 50.
        assertEquals("60%", value.getText().toString());

        ap.findViewById(R.id.btnIncThrAp).performClick();
        assertEquals(65, PreferencesHelper.EngineSettings.getEngineMaxThrottle());
        assertEquals("65%", value.getText().toString());
        for (int i = 0; i < 5; i++)
            ap.findViewById(R.id.btnIncThrAp).performClick();
        assertEquals(80, PreferencesHelper.EngineSettings.getEngineMaxThrottle());
        for (int i = 0; i < 8; i++)
            ap.findViewById(R.id.btnDecThrAp).performClick();
        assertEquals(50, PreferencesHelper.EngineSettings.getEngineMaxThrottle());
    }

    @Test
    public void routeUnderWayIsResumedOrRestarted() throws Exception {
        TabApActivity ap = routeOnAutopilotTab();
        ap.findViewById(R.id.imgButtonStartDrive).performClick();
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // The boat reaches the first point, so the route moves on to the next.
        BaitBoatComHelper.setCurrentPosition(new GeoPoint(51.306596, 6.572860));
        BlackBoxPairing.waitFor(() -> NavigationHelper.getCurrentRouteIndex() > 0);
        ap.findViewById(R.id.btnAPStop).performClick();
        int reached = NavigationHelper.getCurrentRouteIndex();
        assertTrue(reached > 0);

        // Two dialogs appear on restart. Positive to both resumes at the reached index, while
        // neutral on the first and then positive restarts from index 0.
        ap.findViewById(R.id.imgButtonStartDrive).performClick();
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(NavigationHelper.NavigationMode.AUTODRIVE, NavigationHelper.curApStatus);
        assertEquals(reached, NavigationHelper.getCurrentRouteIndex());

        ap.findViewById(R.id.btnAPStop).performClick();
        ap.findViewById(R.id.imgButtonStartDrive).performClick();
        AppHost.tapDialog(AlertDialog.BUTTON_NEUTRAL);
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(NavigationHelper.NavigationMode.AUTODRIVE, NavigationHelper.curApStatus);
        assertEquals(0, NavigationHelper.getCurrentRouteIndex());
    }
}
