/*
 * Queues a left hopper open command over a connected link. It checks that the managed action list
 * empties well before the task's lifetime would run out, and that the box saw a timed pulse on the
 * hopper channel.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.dorvoria.baitboatremotev3.BlackBoxPairing;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.MainActivity;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;

@RunWith(RobolectricTestRunner.class)
public class ManagedActionQueueTest {

    @Test
    public void hopperPulseLeavesTheQueueOnceTheBlackboxConfirmsIt() throws Exception {
        BluetoothDevice device = BlackBoxPairing.pair();
        final StandInBlackBox box = BlackBoxPairing.attach(device, 51.3060, 6.5730);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaitBoatComHelper.connect(BlackBoxPairing.ADDRESS);
        // Also waits for an empty queue, so the only task in it is the one queued next.
        BlackBoxPairing.waitFor(() -> BaitBoatComHelper.isConnected && ManagedBaitBoatActionHelper.managedActionList.isEmpty());

        long queued = System.currentTimeMillis();
        BaitBoatActionHelper.Hopper.Left.QueueOpenCommand(main);
        BlackBoxPairing.waitFor(() -> ManagedBaitBoatActionHelper.managedActionList.isEmpty());

        assertTrue(ManagedBaitBoatActionHelper.managedActionList.isEmpty());
        // An unconfirmed task would stay queued for its 20 s lifetime.
        assertTrue(System.currentTimeMillis() - queued < 15000);
        assertTrue(BlackBoxPairing.pulseSent(box, ChannelHelper.ChannelConfig.Hopper));
    }
}
