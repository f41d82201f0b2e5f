/*
 * Runs one connection attempt on its own thread. run opens the socket, records the address, hands
 * a writer to the handler, then reads until the link ends. cancel, called from another thread,
 * sets the flag and closes the socket. Closing the socket makes the blocked read throw, so run
 * leaves through the catch without reporting a failure.
 */
package de.dorvoria.baitboatremotev3.BluethoothConnection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.InputFIFO;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;

/**
 * Opens the serial-port (RFCOMM) link to the blackbox and reads from it until it fails or is
 * cancelled. The handler gets message 4 with the writer when connected and message 2 when the
 * link fails; received bytes go to InputFIFO.
 */
public class BluetoothConnect extends Thread {
    /**
     * The standard Serial Port Profile service UUID that the RFCOMM socket connects to.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final Handler handler;
    private BluetoothSocket socket;
    /**
     * Volatile because cancel sets it from another thread, while the read loop and the catch block
     * read it.
     */
    private volatile boolean cancelled = false;

    public BluetoothConnect(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            // Blocks until the link is up; if it fails, the IOException goes to the catch and the
            // handler gets message 2.
            socket.connect();
            InputStream in = socket.getInputStream();
            final OutputStream out = socket.getOutputStream();

            // The live address is always set. It is persisted as the last connected address only
            // once the preferences are ready.
            BaitBoatComHelper.setConnectedDeviceAddress(device.getAddress());
            if (PreferencesHelper.isReady())
                PreferencesHelper.EngineSettings.setLastConnectedAddress(device.getAddress());

            Message connected = handler.obtainMessage(4, new BluetoothService.IBluetoothMessageWriter() {
                // Synchronized so that frames written from several threads don't interleave on the
                // stream. A failed write is only logged and does not count as a link failure.
                @Override
                public synchronized void write(byte[] buffer) {
                    try {
                        out.write(buffer);
                        out.flush();
                    } catch (IOException e) {
                        Log.e("BTCONNECT", "write failed", e);
                    }
                }
            });
            Bundle data = new Bundle();
            data.putString(BaitBoatComHelper.DEVICE_NAME, device.getName());
            connected.setData(data);
            handler.sendMessage(connected);

            // Each read fills at most 200 bytes, and n tells InputFIFO how many of them are valid.
            byte[] buffer = new byte[200];
            while (!cancelled) {
                int n = in.read(buffer);
                // End of stream (-1) is turned into an IOException so that it takes the same
                // failure path as a broken link.
                if (n < 0)
                    throw new IOException("link closed");
                InputFIFO.addByte(buffer, n);
            }
        } catch (IOException e) {
            // After cancel the exception is expected, so no failure message is sent.
            if (!cancelled) {
                Message failed = handler.obtainMessage(2);
                Bundle data = new Bundle();
                // String.valueOf turns a null exception message into the text "null" instead of
                // storing null.
                data.putString("Message", String.valueOf(e.getMessage()));
                failed.setData(data);
                handler.sendMessage(failed);
            }
        }
    }

    public void cancel() {
        cancelled = true;
        try {
            // The socket is still null if cancel runs before run has created it.
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            Log.e("BTCONNECT", "close failed", e);
        }
    }
}
