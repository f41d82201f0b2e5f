package de.dorvoria.baitboatremotev3.BluethoothConnection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;

public class BluetoothService {

    /**
     * Sends raw frames to the blackbox.
     */
    public interface IBluetoothMessageWriter {
        void write(byte[] buffer);
    }

    /**
     * The device of the last connected address, or null when nothing was connected yet or the
     * phone has no Bluetooth.
     */
    public static BluetoothDevice getLastKnownBaitBoatDevice() {
        String address = PreferencesHelper.EngineSettings.getLastConnectedAddress();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (address == null || adapter == null)
            return null;
        return adapter.getRemoteDevice(address);
    }
}
