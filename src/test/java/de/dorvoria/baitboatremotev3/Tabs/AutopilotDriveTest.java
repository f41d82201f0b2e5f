/*
 * Drives a three entry route end to end against a paired black box. The app connects through the
 * start prompt, home is saved from the Autopilot tab, and the route is started there. The test
 * moves the box's reported position onto each point in turn. It checks that the drive channels
 * leave rest, and that the first point runs the hopper action and moves on to index 2. The last
 * point must end in IDLE with Drive1 at 512, and drive home must start a new autodrive towards the
 * saved home.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedRoutesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutopilotDriveTest {

    /**
     * Only the box's coordinates change; the app sees the move in the box's later reports, which
     * the waits below poll for.
     */
    private static void moveBoat(StandInBlackBox box, GeoPoint to) {
        box.latitude = to.getLatitude();
        box.longitude = to.getLongitude();
    }

    @Test
    public void routeDrivesToItsPointsRunsTheActionsAndStopsThenDrivesHome() throws Exception {
        final StandInBlackBox box = BlackBoxPairing.attach(BlackBoxPairing.pair(), 51.3060, 6.5730);
        PreferencesHelper.EngineSettings.setLastConnectedAddress(BlackBoxPairing.ADDRESS);
        BaitBoatTabLayoutActivity host = AppHost.launch();
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Home is saved only after the box's latitude of 51.3060 has been reported.
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected && BaitBoatComHelper.getCurrentPosition().getLatitude() < 51.30601);
        TabApActivity ap = AppHost.tab(host, "Autopilot");
        ap.findViewById(R.id.btnAPHome).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHomePopupSaveHome).performClick();
        final GeoPoint home = AutoPilotHelper.get_homePosition();

        final GeoPoint first = new GeoPoint(51.3062, 6.5730), last = new GeoPoint(51.3063, 6.5733);
        ArrayList<SavedRoutesHelper.SavedRoutePointObject> route = new ArrayList<>();
        route.add(SavedRoutesHelper.CreatePointsObject(first, "drive", 0, "first"));
        // The middle entry is an action, not a point: its position is (0, 0) and its action is the
        // left hopper, run once the first point is reached.
        route.add(SavedRoutesHelper.CreatePointsObject(new GeoPoint(0.0, 0.0), SavedRoutesHelper.Action_HopperLeft, 1, "hopper"));
        route.add(SavedRoutesHelper.CreatePointsObject(last, "drive", 0, "last"));
        NavigationHelper.prepareRoute(route);
        // The Drive1 value before the start serves as the rest value that both drive channels are
        // compared with.
        final int rest = box.drive1;
        ap.findViewById(R.id.imgButtonStartDrive).performClick();
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);

        // The drive channels leave neutral on their way to the first point.
        BlackBoxPairing.waitFor(() -> box.drive1 != rest || box.drive2 != rest);
        assertTrue(box.drive1 != rest || box.drive2 != rest);

        moveBoat(box, first);
        // Reaching the first point runs the action at index 1 and moves on to index 2, the last
        // point. pulseSent tells whether the box saw a pulse on the Hopper channel.
        BlackBoxPairing.waitFor(() -> NavigationHelper.getCurrentRouteIndex() == 2 && BlackBoxPairing.pulseSent(box, ChannelHelper.ChannelConfig.Hopper));
        assertEquals(2, NavigationHelper.getCurrentRouteIndex());
        assertTrue(BlackBoxPairing.pulseSent(box, ChannelHelper.ChannelConfig.Hopper));

        moveBoat(box, last);
        BlackBoxPairing.waitFor(() -> NavigationHelper.curApStatus == NavigationHelper.NavigationMode.IDLE);
        assertEquals(NavigationHelper.NavigationMode.IDLE, NavigationHelper.curApStatus);
        // ChannelStates is indexed from zero while Drive1 counts from one, hence the - 1. The
        // drive channel must hold 512 once the route has ended.
        assertEquals(512, BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Drive1 - 1]);

        ap.findViewById(R.id.btnAPHome).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHomePopupDriveHome).performClick();
        assertEquals(NavigationHelper.NavigationMode.AUTODRIVE, NavigationHelper.curApStatus);
        // Drive home builds a route whose first action holds the saved home position.
        assertEquals(home, NavigationHelper.getRouteActions().get(0).getGeoPoint());
    }
}
