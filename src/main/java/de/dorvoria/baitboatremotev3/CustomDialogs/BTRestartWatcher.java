/*
 * Turns the adapter on if needed and then polls isEnabled every 500 ms on the main thread until it
 * is true, only then closing the notice and running onReady.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

/**
 * Shows a notice while Bluetooth is switched on, if it is off, and runs the callback once the
 * adapter is on.
 */
public class BTRestartWatcher {
    private static final int POLL_MS = 500;

    public BTRestartWatcher(Activity activity, final Runnable onReady) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // On a phone without Bluetooth nothing is shown and onReady never runs.
        if (adapter == null)
            return;
        final AlertDialog notice = new AlertDialog.Builder(activity).setMessage("Starting Bluetooth ...").create();
        if (!adapter.isEnabled()) {
            adapter.enable();
            notice.show();
        }
        final Handler handler = new Handler();
        // Even when Bluetooth is already on, onReady runs on this first post, after the
        // constructor has returned, not inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!adapter.isEnabled()) {
                    handler.postDelayed(this, POLL_MS);
                    return;
                }
                notice.dismiss();
                onReady.run();
            }
        });
    }
}
