/*
 * Tests the Manuel tab, in most cases with a paired black box. Joystick touches set the drive
 * channels, and both release and cancel reset them to 512. The hopper, release and camera-light
 * buttons each send a pulse the box records, while the autostop and distance settings land in
 * ConfigurationConstants. Drive-ahead switches to tab 0 and ends in AUTODRIVE. Further tests cover
 * spiral and hopper enabling with a feet display, the refused backup-battery switch, and driving
 * to or deleting a listed saved point.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.dorvoria.baitboatremotev3.AppHost;
import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComListener;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.ConfigurationConstants;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.SavedPointsHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabManuelActivityTest {

    /**
     * Linear search by name that returns the first match or null; null is how deletion is
     * confirmed.
     */
    private static SavedPointsHelper.SavedPointObject pointNamed(String name) {
        for (SavedPointsHelper.SavedPointObject p : SavedPointsHelper.getSavedPoints().getSavedPoints())
            if (p.pointName.equals(name)) return p;
        return null;
    }

    @Test
    public void joystickButtonsCameraAutostopAndDriveAheadReachTheBoat() throws Exception {
        final StandInBlackBox box = BlackBoxPairing.attach(BlackBoxPairing.pair(), 51.3060, 6.5730);
        BaitBoatTabLayoutActivity host = AppHost.launch();
        BaitBoatComHelper.connect(BlackBoxPairing.ADDRESS);
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected);
        AppHost.tab(host, "Autopilot");
        TabManuelActivity manuel = AppHost.tab(host, "Manuel");

        View stick = manuel.findViewById(R.id.manuelSurfaceView);
        long now = SystemClock.uptimeMillis();
        // A touch at the horizontal center and y = 0 pushes the stick fully forward, so both drive
        // channels rise above the neutral 512. Channel config values are 1-based, hence the - 1.
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 0, 0));
        assertTrue(BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Drive1 - 1] > 512);
        assertTrue(BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Drive2 - 1] > 512);
        // Releasing the touch returns the drive channel to 512.
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, stick.getWidth() / 2f, 0, 0));
        assertEquals(512, BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Drive1 - 1]);
        // A gesture the system cancels stops the boat as a release does.
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 0, 0));
        // The cancel must also clear TouchPadActive.
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_CANCEL, stick.getWidth() / 2f, 0, 0));
        assertEquals(512, BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Drive1 - 1]);
        assertFalse(BaitBoatComHelper.TouchPadActive);

        manuel.findViewById(R.id.manuelHopperRight).performClick();
        manuel.findViewById(R.id.ManuelReleaseLeft).performClick();
        manuel.findViewById(R.id.btnManuelCamPopup).performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) manuel.getFragmentManager().findFragmentByTag("CamControlDialog")).getDialog().findViewById(R.id.btnCamLightSwitch).performClick();
        // Pulses reach the box on other work, so the test waits until all three have been
        // recorded.
        BlackBoxPairing.waitFor(() -> BlackBoxPairing.pulseSent(box, ChannelHelper.ChannelConfig.Hopper) && BlackBoxPairing.pulseSent(box, ChannelHelper.ChannelConfig.Release)
                && BlackBoxPairing.pulseSent(box, ChannelHelper.ChannelConfig.CamLight));
        assertTrue(BlackBoxPairing.pulseSent(box, ChannelHelper.ChannelConfig.Hopper));
        assertTrue(BlackBoxPairing.pulseSent(box, ChannelHelper.ChannelConfig.Release));
        assertTrue(BlackBoxPairing.pulseSent(box, ChannelHelper.ChannelConfig.CamLight));

        // One distance increment plus the autostop switch must give autostop 1 and a distance of
        // 60.
        manuel.findViewById(R.id.btnIncreaseDisance).performClick();
        ((Switch) manuel.findViewById(R.id.autoStopManuel)).setChecked(true);
        assertEquals(1, ConfigurationConstants.ULTRASONIC_AUTOSTOP);
        assertEquals(60f, ConfigurationConstants.ULTRASONIC_DISTANCE, 1e-6);

        manuel.findViewById(R.id.btnManuelStart).performClick();
        // Drive-ahead switches the host to tab 0 and drives forward at once; after the real-time
        // sleep, the mode must become AUTODRIVE.
        assertEquals(0, host.getTabHost().getCurrentTab());
        assertTrue(BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Drive1 - 1] > 512);
        Thread.sleep(4200);
        BlackBoxPairing.waitFor(() -> NavigationHelper.curApStatus == NavigationHelper.NavigationMode.AUTODRIVE);
        assertEquals(NavigationHelper.NavigationMode.AUTODRIVE, NavigationHelper.curApStatus);
    }

    @Test
    public void fittedSpiralsAndImperialDepthShowFromTheStart() throws Exception {
        // The spiral flag is set before launch and imperial units before the tab opens, so the tab
        // shows them from creation: the spiral seek bar is enabled and the left hopper is not.
        BaitBoatComHelper.hasSpiralL = true;
        BaitBoatTabLayoutActivity host = AppHost.launch();
        PreferencesHelper.EngineSettings.setIsMetricUnits(false);
        TabManuelActivity manuel = AppHost.tab(host, "Manuel");
        assertTrue(manuel.findViewById(R.id.sbBaitSpiral).isEnabled());
        assertFalse(manuel.findViewById(R.id.manuelHopperLeft).isEnabled());

        BaitBoatComHelper.setCurrentDepth(2f);
        // Setting a depth and notifying a position change refreshes the display, and idling runs
        // the UI update, so the depth text must end in "ft".
        BaitBoatComListener.notifyPositionChanged(BaitBoatComHelper.getCurrentPosition());
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) manuel.findViewById(R.id.waterDepth)).getText().toString().endsWith("ft"));

        // The static flag and the unit setting are restored so that later tests do not inherit
        // them.
        BaitBoatComHelper.hasSpiralL = false;
        PreferencesHelper.EngineSettings.setIsMetricUnits(true);
    }

    @Test
    public void backupBatteryIsNotSwitchedWhileABatteryReadsBelowFiveVolts() throws Exception {
        TabManuelActivity manuel = AppHost.tab(AppHost.launch(), "Manuel");
        int backup = BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Backup - 1];

        // The backup button must show the bat_change_warning toast and leave the backup channel
        // unchanged.
        manuel.findViewById(R.id.manuelBackup).performClick();
        assertEquals(manuel.getString(R.string.bat_change_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(backup, BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Backup - 1]);
    }

    @Test
    public void listedPointIsDrivenToOrDeleted() throws Exception {
        TabManuelActivity manuel = AppHost.tab(AppHost.launch(), "Manuel");
        ListView points = (ListView) manuel.findViewById(R.id.lstManuelPoints);
        // Adapter items are maps, with the point's name under "from".
        String name = (String) ((Map<?, ?>) points.getAdapter().getItem(1)).get("from");

        // Clearing the route and forcing STATE_IDLE means any non-idle state afterwards comes from
        // the tap.
        NavigationHelper.resetClearRoute();
        AutoPilotHelper._curNavState = AutoPilotHelper.NavigationState.STATE_IDLE;
        shadowOf(points).performItemClick(1);
        AppHost.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // The autopilot's own timer may already have reached a point this close and stopped, so
        // the drive shows in the navigation state and the route, not in AUTODRIVE alone.
        assertNotEquals(AutoPilotHelper.NavigationState.STATE_IDLE, AutoPilotHelper._curNavState);
        // The route's first action must lie at the listed point's coordinates.
        assertEquals(pointNamed(name).getGeoPoint(), NavigationHelper.getRouteActions().get(0).getGeoPoint());
        NavigationHelper.stop();

        int before = SavedPointsHelper.getSavedPoints().getSavedPoints().size();
        shadowOf(points).performItemClick(1);
        // Neutral on the same item dialog deletes the point, dropping the count by one and
        // removing the name.
        AppHost.tapDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(before - 1, SavedPointsHelper.getSavedPoints().getSavedPoints().size());
        assertNull(pointNamed(name));
    }
}
