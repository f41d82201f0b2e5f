/*
 * Checks the start prompt's auto connect. A paired black box is saved as the last connected
 * address, and the first dialog the launcher shows connects to it through its positive button. The
 * box's position, heading, voltage and satellite count must then reach BaitBoatComHelper and the
 * header texts, which show IDLE but not DEMO.
 */
package de.dorvoria.baitboatremotev3.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectPromptTest {

    @Test
    public void startPromptConnectsToLastKnownBlackboxAndTelemetryReachesHeader() throws Exception {
        BluetoothDevice device = BlackBoxPairing.pair();
        // The address is saved before the activity is built, so the launcher's prompt can find it
        // at start.
        PreferencesHelper.EngineSettings.setLastConnectedAddress(BlackBoxPairing.ADDRESS);
        final StandInBlackBox box = BlackBoxPairing.attach(device, 51.3060, 6.5730);
        box.heading = 90;

        BaitBoatTabLayoutActivity activity = Robolectric.buildActivity(BaitBoatTabLayoutActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Connection alone is not enough. The wait also needs the latitude the box reports, within
        // 1e-4 degrees, so telemetry has arrived.
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected
                && Math.abs(BaitBoatComHelper.getCurrentPosition().getLatitude() - 51.3060) < 1e-4);

        assertTrue(BaitBoatComHelper.isConnected);
        assertEquals(6.5730, BaitBoatComHelper.getCurrentPosition().getLongitude(), 1e-4);
        assertEquals(90, BaitBoatComHelper.getHeadingInDegrees(), 0.5);
        // The test sets neither voltage nor satellite count, so both are the box's own reported
        // values.
        assertEquals(14.8, BaitBoatComHelper.getVoltageInfo(0), 0.05);
        assertEquals(9, BaitBoatComHelper.GetSatellitesUsed());
        // The header texts are checked only after more than three seconds plus a further wait, as
        // they follow the telemetry with a delay.
        Thread.sleep(3200);
        BlackBoxPairing.waitFor(() -> ((TextView) activity.findViewById(R.id.txtSatsInView)).getText().toString().contains("9"));
        assertTrue(((TextView) activity.findViewById(R.id.txtAPState)).getText().toString().contains("IDLE"));
        assertFalse(((TextView) activity.findViewById(R.id.txtAPState)).getText().toString().contains("DEMO"));
    }

}
