package de.dorvoria.baitboatremotev3.BluethoothConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper.ManagedBaitBoatActionHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.MainActivity;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.Tabs.BaitBoatTabLayoutActivity;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    @Test
    public void startPromptConnectsToLastKnownBlackboxAndTelemetryReachesHeader() throws Exception {
        BluetoothDevice device = BlackBoxPairing.pair();
        PreferencesHelper.contextOfApplication = RuntimeEnvironment.getApplication();
        PreferencesHelper.EngineSettings.setLastConnectedAddress(BlackBoxPairing.ADDRESS);
        final StandInBlackBox box = BlackBoxPairing.attach(device, 51.3060, 6.5730);
        box.heading = 90;

        BaitBoatTabLayoutActivity activity = Robolectric.buildActivity(BaitBoatTabLayoutActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected
                && Math.abs(BaitBoatComHelper.getCurrentPosition().getLatitude() - 51.3060) < 1e-4);

        assertTrue(BaitBoatComHelper.isConnected);
        assertEquals(6.5730, BaitBoatComHelper.getCurrentPosition().getLongitude(), 1e-4);
        assertEquals(90, BaitBoatComHelper.getHeadingInDegrees(), 0.5);
        assertEquals(12.4, BaitBoatComHelper.getVoltageInfo(0), 0.05);
        assertEquals(9, BaitBoatComHelper.GetSatellitesUsed());
        Thread.sleep(3200);
        BlackBoxPairing.waitFor(() -> ((TextView) activity.findViewById(R.id.txtSatsInView)).getText().toString().contains("9"));
        assertTrue(((TextView) activity.findViewById(R.id.txtAPState)).getText().toString().contains("IDLE"));
        assertTrue(!((TextView) activity.findViewById(R.id.txtAPState)).getText().toString().contains("DEMO"));
        box.stop();
    }

    @Test
    public void pickedBlackboxConnectsAndChannelsAndPulsesReachIt() throws Exception {
        BluetoothDevice device = BlackBoxPairing.pair();
        final StandInBlackBox box = BlackBoxPairing.attach(device, 51.3060, 6.5730);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();

        ListView devices = (ListView) list.findViewById(R.id.paired_devices);
        shadowOf(devices).performItemClick(0);
        ShadowActivity result = shadowOf(list);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        assertEquals(BlackBoxPairing.ADDRESS, data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

        main.onActivityResult(MainActivity.REQUEST_CONNECT_DEVICE, Activity.RESULT_OK, data);
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected);
        assertTrue(BaitBoatComHelper.isConnected);

        // Light is channel 6, the fourth timing byte of an 'X' frame.
        BaitBoatComHelper.SetChannel(6, 900);
        BlackBoxPairing.waitFor(() -> lastXFrame(box)[4] == 110);
        assertEquals(110, lastXFrame(box)[4]);
    }

    private static byte[] lastXFrame(StandInBlackBox box) {
        synchronized (box.received) {
            for (int i = box.received.size() - 1; i >= 0; i--)
                if (box.received.get(i)[0] == 'X') return box.received.get(i);
        }
        return new byte[13];
    }
}
