package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;

/**
 * Shows a notice while the blackbox connects. When BaitBoatComHelper.isConnected is still false
 * after TIMEOUT_MS, the notice closes and the fail callback, if any, runs.
 */
public class BTConnectionWatcher {
    static final int TIMEOUT_MS = 10000;
    private static final int POLL_MS = 500;

    public BTConnectionWatcher(Activity activity, final Runnable onFail) {
        final AlertDialog notice = new AlertDialog.Builder(activity).setMessage("Connecting to the blackbox ...").create();
        notice.show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            int polls = TIMEOUT_MS / POLL_MS;

            @Override
            public void run() {
                if (BaitBoatComHelper.isConnected) {
                    notice.dismiss();
                } else if (--polls <= 0) {
                    notice.dismiss();
                    if (onFail != null)
                        onFail.run();
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        }, POLL_MS);
    }
}
