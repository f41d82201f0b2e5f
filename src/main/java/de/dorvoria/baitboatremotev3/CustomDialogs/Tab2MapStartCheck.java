/*
 * Before a mapping run starts, checks the Wi-Fi connection, the satellite count, the depth reading
 * and the simulation flag, and adds a message line for each failed check. If every check passes,
 * the dialog offers a name field and a start button. The start button stores the typed name in
 * routeName and then runs the callback set through setCallback. Otherwise the dialog lists the
 * problems and offers only the close button.
 */
package de.dorvoria.baitboatremotev3.CustomDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.R;

public class Tab2MapStartCheck extends DialogFragment {

    Runnable startCallback = null;
    /**
     * Public so code holding this fragment can read the typed name once the start callback fires.
     * It stays empty until the start button is pressed.
     */
    public String routeName = "";

    /**
     * Returns the SSID only when Wi-Fi is enabled and the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR. In every other case, including a missing WifiManager or connection info,
     * it returns null.
     */
    public String getWifiName() {
        WifiManager manager = (WifiManager) this.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null && manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    return wifiInfo.getSSID();
                }
            }
        }
        return null;
    }


    /**
     * Makes the edit field the builder's whole content view and returns it, so the start button's
     * listener can read its text later.
     */
    public EditText addTextBoxForRouteName(AlertDialog.Builder builder) {
        EditText inputName = new EditText(this.getActivity());
        inputName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inputName.setHint("Name");
        builder.setView(inputName);
        return inputName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder =  new AlertDialog.Builder(this.getActivity());
        builder
            .setTitle(R.string.zz_tab2map_start_mapping)
                .setNegativeButton(R.string.global_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        String msg = "";
        String currentWifi = getWifiName();
        if (currentWifi == null) {
            msg = msg + getString(R.string.zz_tab2map_nowifi);
        } else if (!currentWifi.contains("RM")){
            msg = msg + String.format(getString(R.string.zz_tab2map_wrongwifi), currentWifi);
        }

        // Check for enough satellites
        int satsUsed = BaitBoatComHelper.GetSatellitesUsed();
        // Three or fewer satellites fail this check; four is the smallest count that passes.
        if (satsUsed <= 3) {
            msg = msg + "\n\n" + getString(R.string.zz_tab2map_not_enough_sats);
        }

        // Check for a depth value
        float depth = BaitBoatComHelper.getCurrentDepth();
        // A depth of exactly 0.5 still counts as missing data; only values above it pass.
        if (depth <= 0.5f) {
            msg = msg + "\n\n" + getString(R.string.zz_tab2map_no_depth_data);
        }

        // Check if is simulation
        if (BaitBoatComHelper.getIsSimulation()) {
            msg = msg + "\n\n" + getString(R.string.zz_tab2map_is_simulation);
        }

        // An empty message means every check passed, so only then are the name field and start
        // button added.
        if (msg.equalsIgnoreCase("")) {

            final EditText name = addTextBoxForRouteName(builder);

            builder.setPositiveButton(R.string.zz_tab2map_start_record, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (startCallback != null) {
                        // The name is captured before the callback runs, so the callback can
                        // already read routeName.
                        routeName = name.getText().toString();
                        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
                        startCallback.run();
                    }
                }
            });
            builder.setMessage(getString(R.string.zz_tab2map_start_okay));
        } else {
            builder.setMessage(getString(R.string.zz_tab2map_start_mapping_error_hint) + "\n\n" + msg);
        }

        setStyle(android.R.style.Holo_ButtonBar_AlertDialog, android.R.style.Theme_Holo_Dialog);
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Keeps the soft keyboard hidden when the dialog opens, even when it contains the name
        // field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }

    public DialogFragment setCallback(Runnable startRunnable) {
        this.startCallback = startRunnable;
        return this;
    }
}
