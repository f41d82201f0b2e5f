package de.dorvoria.baitboatremotev3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.standin.StandInBlackBox;

/** Pairs the stand-in blackbox with Robolectric's Bluetooth adapter and waits on the app. */
public class BlackBoxPairing {
    public static final String ADDRESS = "00:11:22:33:44:55";

    /** Also gives the settings their context, as the launcher does before anything connects. */
    public static BluetoothDevice pair() {
        PreferencesHelper.contextOfApplication = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName("BlackBox");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Puts a new stand-in on the far end of the socket the app opens next. */
    public static StandInBlackBox attach(BluetoothDevice device, double lat, double lon) throws Exception {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        StandInBlackBox box = new StandInBlackBox(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder(), lat, lon);
        box.start();
        return box;
    }

    /** Whether the stand-in received a timed pulse ('t' frame) for the channel. */
    public static boolean pulseSent(StandInBlackBox box, int channel) {
        synchronized (box.received) {
            for (byte[] frame : box.received)
                if (frame[0] == 't' && frame[3] == '0' + channel) return true;
        }
        return false;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
