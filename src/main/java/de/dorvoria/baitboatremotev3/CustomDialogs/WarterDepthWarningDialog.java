/*
 * Shows a water-depth warning whose depth readout a Timer refreshes every half second. The dialog
 * closes on its own once the reported depth rises above 1.0. The close button records the time in
 * the static lastDismissed. The stop button runs the discard-route callback from setCallbacks and
 * then stops navigation. The timer is cancelled both when the depth clears and in onDismiss, so
 * any path that dismisses the dialog stops the refresh.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.AutoPilotHelper;
import de.dorvoria.baitboatremotev3.Helper.Navigation.NavigationHelper;
import de.dorvoria.baitboatremotev3.R;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WarterDepthWarningDialog extends DialogFragment {

    Runnable _discardRoute = null;
    Timer updateTimer = null;
    /**
     * Static, so the recorded time outlives this dialog instance. Only the close button sets it,
     * not the stop button or the automatic close.
     */
    public static Date lastDismissed = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder =  new AlertDialog.Builder(this.getActivity());

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_water_depth_warning, null);

        builder.setView(dialogView)
                .setMessage(R.string.cc_global_warning)
                .setNegativeButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        lastDismissed = new Date();
                        dismiss();
                    }
                })
                .setPositiveButton(R.string.cc_stop_driving, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The route is discarded before navigation is stopped; a null callback
                        // just skips the discard.
                        if (_discardRoute != null) {
                            _discardRoute.run();
                        }

                        NavigationHelper.stop();
                        dismiss();
                    }
                });

        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);

        // A new Timer is created each time the dialog is built, and this field holds the one that
        // onDismiss cancels.
        updateTimer = new Timer();

        // Refresh the shown depth and close the warning once the water is deep enough
        updateTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs on its own thread, which must not touch views, so the
                            // readout is updated on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (dialogView != null) {
                                        TextView waterDepthInfo = dialogView.findViewById(R.id.waterDepthInfo);
                                        if (waterDepthInfo != null) {
                                            float depth = BaitBoatComHelper.getCurrentDepth();
                                            // Locale.US gives a dot as the decimal separator and
                                            // two decimals, so a converted value of 0.4 with
                                            // metric units shows as 0.40m.
                                            waterDepthInfo.setText(String.format(Locale.US, "%.2f%s",
                                                    AutoPilotHelper.convertToLocalUnits(depth),
                                                    PreferencesHelper.EngineSettings.getIsMetricUnits()
                                                            ? "m"
                                                            : "ft"));

                                            // The raw depth is compared, not the converted one, so
                                            // a reading of exactly 1.0 keeps the warning open
                                            // while 1.01 closes it.
                                            if (depth > 1.0f) {
                                                updateTimer.cancel();
                                                updateTimer.purge();
                                                // Allows dismissal even after the state was saved,
                                                // because this runs from the timer rather than from
                                                // a user action.
                                                dismissAllowingStateLoss();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    },
                500,
                500
        );

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Null only if the dialog was never built; cancelling a timer that already stopped itself
        // has no further effect.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer.purge();
        }
        Log.d("WaterDepthWarning", "Dialog dismissed");
    }

    public DialogFragment setCallbacks(Runnable discardRoute) {
        this._discardRoute = discardRoute;
        return this;
    }
}
