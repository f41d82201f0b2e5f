/*
 * Checks the Bluetooth path end to end against a StandInBlackBox. The first test picks the paired
 * device in DeviceListActivity, hands its address back to MainActivity, connects, and sees channel
 * values arrive as 'X' frames. The second checks that a dropped link reconnects to a newly
 * attached box. Each test attaches the box before anything connects, because the box sits on the
 * next socket the app opens.
 */
package de.dorvoria.baitboatremotev3.BluethoothConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.MainActivity;
import de.dorvoria.baitboatremotev3.R;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    @Test
    public void pickedBlackboxConnectsAndChannelValuesReachIt() throws Exception {
        BluetoothDevice device = BlackBoxPairing.pair();
        final StandInBlackBox box = BlackBoxPairing.attach(device, 51.3060, 6.5730);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();

        ListView devices = (ListView) list.findViewById(R.id.paired_devices);
        // Position 0 is the only bonded device that pair() registers; clicking it should finish
        // the list with RESULT_OK and the device address as an extra.
        shadowOf(devices).performItemClick(0);
        ShadowActivity result = shadowOf(list);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        assertEquals(BlackBoxPairing.ADDRESS, data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

        // Delivers the list's result by hand, since nothing routes it between the two separately
        // built activities.
        main.onActivityResult(MainActivity.REQUEST_CONNECT_DEVICE, Activity.RESULT_OK, data);
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected);
        assertTrue(BaitBoatComHelper.isConnected);

        // Light is channel 6, the fourth timing byte of an 'X' frame.
        BaitBoatComHelper.SetChannel(6, 900);
        // Waits until the newest 'X' frame the box received carries 110 at index 4, for the 900
        // set on channel 6.
        BlackBoxPairing.waitFor(() -> lastXFrame(box)[4] == 110);
        assertEquals(110, lastXFrame(box)[4]);
    }

    @Test
    public void lostLinkIsConnectedAgain() throws Exception {
        BluetoothDevice device = BlackBoxPairing.pair();
        StandInBlackBox first = BlackBoxPairing.attach(device, 51.3060, 6.5730);
        Robolectric.buildActivity(MainActivity.class).setup();
        BaitBoatComHelper.connect(BlackBoxPairing.ADDRESS);
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected);
        assertTrue(BaitBoatComHelper.isConnected);

        // The second box is attached before the first one stops, so the socket opened for
        // reconnecting belongs to the second box.
        final StandInBlackBox second = BlackBoxPairing.attach(device, 51.3060, 6.5730);
        first.stop();
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected && lastXFrame(second)[0] == 'X');

        assertTrue(BaitBoatComHelper.isConnected);
        assertEquals('X', lastXFrame(second)[0]);
    }

    /**
     * Scans newest first; if there is no 'X' frame yet it returns 13 zero bytes, so the wait
     * conditions can index into it without failing.
     */
    private static byte[] lastXFrame(StandInBlackBox box) {
        synchronized (box.received) {
            for (int i = box.received.size() - 1; i >= 0; i--)
                if (box.received.get(i)[0] == 'X') return box.received.get(i);
        }
        return new byte[13];
    }
}
